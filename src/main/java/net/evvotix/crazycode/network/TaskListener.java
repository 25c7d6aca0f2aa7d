/*
 * Groups the callback interfaces a task can notify; OkHttpTask keeps its own listener set for the
 * finished, failed and progress ones.
 */
package net.evvotix.crazycode.network;

public final class TaskListener {

    public interface TaskFinishedListener<Result> {

        void onTaskFinished(Result returnObj);

    }

    /**
     * The default failed listener implements this raw, so the result it receives is typed as
     * Object.
     */
    public interface TaskFailedListener<Result> {

        void onTaskFailed(Result result, TaskException ex);

    }

    public interface TaskCancelledListener<Result> {

        void onTaskCancelled(Result returnObj);

    }

    public interface TaskProgressUpdatedListener {

        void onTaskProgressUpdated(int total, int current);

    }

    public interface TaskDataChangedListener {

        void onTaskDataChanged(int count, Object data);

    }

    public interface TaskStartListener {

        void onTaskStart();
    }
}
