package com.dorrofen.arya.eventbus.event;

/**Each handler method has a threadMode, which is used by EventBus to determine in which thread the method must be called. EventBus takes care of threading independently from the posting thread.
 * 处理器方法在特定线程中执行。 EventBus 帮助管理线程
 */
public enum ThreadMode {

    /**
     * The event handler method will be in the same thread that posts events. If event are posted in the main thread, event handlers will be executed in the main thread. Event handlers using this mode must return quickly to avoid blocking the posting thread, which may be the main thread.
     * 在event被发布的同一个线程中调用，这个模式的处理器要快速的执行，避免阻塞可能有的主线程
     */
    PostThread,
    /**
     * Event handlers using this mode will be called from EventBus’ main thread. If the posting thread is the main thread, event handlers using this mode are called directly (like PostThread). Event handlers using this mode must return quickly to avoid blocking the main thread.
     * 在主线程中进行
     */
    MainThread,
    /**
     * Event handlers using this mode will be called in a background thread. If posting thread is not the main thread, event handlers using this mode will be called directly in the posting thread. If the posting thread is the main thread, EventBus uses a single background thread, that will deliver all its events sequentially. Event handlers using this mode should try to return quickly to avoid blocking the background thread.
     * 在event被发布的非主线程中，event结果直接在那个发布方法（event被发布的方法）的线程中执行。
     * 如果这个事件看的发布线程是主线程，EventBus使用一个单后台线程，会按照顺序排布好所有的事件。
     * 用这种模式的处理器，应该快速的执行完，尽量避免阻塞任何后台线程。
     */
    BackgroundThread,
    /**
     * Event handlers using this mode will be called in a separate thread. This is always independent from the posting thread and the main thread. Event handlers using this mode should try to return quickly to avoid triggering too many threads. Consider using a thread pool to re-use threads from completed asynchronous event handler notifications.
     * 不管主线程还是发布线程，它们都独立于一个独立的线程中执行。
     * 用这种模式的处理器 尽量快速执行完 ，避免占用太多线程。
     */
    Async
}
