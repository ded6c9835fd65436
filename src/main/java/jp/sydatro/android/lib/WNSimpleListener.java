/*
 * Callback with one no-argument method, exec.
 */
package jp.sydatro.android.lib;

/**
 * メソッドを定義する場所ではなく、値渡しをするためのリスナーです。
 */
public interface WNSimpleListener {

    void exec();
}
