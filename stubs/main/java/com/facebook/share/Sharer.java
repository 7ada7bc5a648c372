// Stand-in for the Facebook SDK (com.facebook): share results.
package com.facebook.share;

public interface Sharer {
    /**
     * Empty here; the SDK's Result carries the post id (getPostId).
     */
    class Result {
    }
}
