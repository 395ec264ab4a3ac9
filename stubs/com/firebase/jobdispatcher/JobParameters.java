// Stand-in for the firebase job dispatcher's JobParameters (not served by any registry): the tag
// of the job that a JobService is running and the start id that ends it.
package com.firebase.jobdispatcher;

public final class JobParameters {

    final String tag;
    final int startId;

    JobParameters(String tag, int startId) {
        this.tag = tag;
        this.startId = startId;
    }
}
