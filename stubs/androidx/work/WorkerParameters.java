// Stand-in for AndroidX WorkManager's WorkerParameters: here it only carries the work id.
package androidx.work;

import java.util.UUID;

public class WorkerParameters {

    private final UUID id;

    public WorkerParameters(UUID id) {
        this.id = id;
    }

    public UUID getId() {
        return id;
    }
}
