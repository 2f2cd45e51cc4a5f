/*
 * Runs workers strictly one after another: startFrom hands the worker at an index a callback whose
 * onComplete starts the next index, so a worker that never calls it halts the rest. Builder
 * gathers workers in order, and build copies that list into the flow.
 */
package com.xiaomi.miui.feedback.ui.util.workflow;

import java.util.ArrayList;
import java.util.List;

public class WorkFlow {
    private List<Worker> workers;

    private WorkFlow(List<Worker> workers) {
        this.workers = new ArrayList<>();
        this.workers.clear();
        this.workers.addAll(workers);
    }

    public void start() {
        startFrom(0);
    }

    /**
     * Ends the chain silently past the last index or at a null entry.
     */
    public void startFrom(final int index) {
        if (index >= workers.size()) {
            return;
        }
        Worker worker = workers.get(index);
        if (worker == null) {
            return;
        }
        worker.execute(new Worker.WorkCallback() {
            @Override
            public void onComplete() {
                startFrom(index + 1);
            }
        });
    }

    public static class Builder {
        private List<Worker> workers;

        public Builder() {
            workers = new ArrayList<>();
        }

        public Builder addWorker(Worker worker) {
            workers.add(worker);
            return this;
        }

        public WorkFlow build() {
            return new WorkFlow(workers);
        }
    }
}
