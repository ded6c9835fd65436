/*
 * Gives subclasses a Cognito caching credentials provider for the identity pool named in the app's
 * string resources, in the US West 2 region. Each call creates a new provider.
 */
package jp.sydatro.android.util;

import android.content.Context;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Regions;

import jp.sydatro.android.R;

public abstract class AwsClient {

    protected static CognitoCachingCredentialsProvider getCredentialsProviderOfUsWest2(Context context) {
        return new CognitoCachingCredentialsProvider(
                context,
                context.getString(R.string.aws_cognito_identity_pool_id),
                Regions.US_WEST_2
        );
    }
}
