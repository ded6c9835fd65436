/*
 * Adds error, message and errorMessage text fields to RetrofitResponse.
 */
package jp.sydatro.android.model.retrofit;

public class ApiResponse extends RetrofitResponse {
    public String error;
    public String message;
    public String errorMessage;
}
