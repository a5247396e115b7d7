package engine

import java.util.concurrent.Executor

// The queue that createTaskQueue hands out: queued handlers run on its executor.
class TaskQueueHandle(
    val executor: Executor,
)
