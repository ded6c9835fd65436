// Stand-in for Puree (com.cookpad.puree.async.AsyncResult): how an output reports that a batch was sent or not.
package com.cookpad.puree.async;

public interface AsyncResult {
    void success();

    void fail();
}
