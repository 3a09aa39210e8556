package tv.telnevia.lark.queue;

/**
 * Queue access order.
 *
 */
public enum QueueOrder {
	/**
	 * The access order is LIFO,the last task in the queue would be get and run
	 * firstly.
	 */
	LastInFirstRun,

	/**
	 * The access order is FIFO,the first task in the queue would be get and run
	 * firstly.
	 */
	FirstInFistRun
}
