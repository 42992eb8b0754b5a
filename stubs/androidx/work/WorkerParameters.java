// Stand-in for AndroidX WorkManager's WorkerParameters: here it carries nothing (the work id
// it is given is not kept).
package androidx.work;

import java.util.UUID;

public class WorkerParameters {

    public WorkerParameters(UUID id) {
    }
}
