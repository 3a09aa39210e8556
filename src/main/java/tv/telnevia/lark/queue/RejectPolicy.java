package tv.telnevia.lark.queue;

/**
 * Reject rule.
 * 
 */
public enum RejectPolicy {
	/**
	 * Discard the new task when the queue is full.
	 */
	DiscardNewTaskInQueue,

	/**
	 * Discard the oldest task already in the queue when the new task is
	 * rejected.
	 */
	DiscardOldTaskInQueue,

	/**
	 * Discard the current task when rejected.
	 */
	DiscardCurrentTask,

	/**
	 * Run the current task in the caller thread which add the task when
	 * rejected.
	 */
	CallerRuns,

	/**
	 * Throw an exception when rejected.
	 */
	ThrowExecption
}
