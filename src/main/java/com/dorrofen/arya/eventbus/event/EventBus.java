/*
 * Delivers posted events to subscriber methods found by reflection, and picks the thread for each
 * call from the method name. register scans the subscriber's class once, caches the result per
 * class and records one Subscription per method in both lookup maps. post queues the event on a
 * per-thread list, expands its class into all supertypes and interfaces, and hands each matching
 * Subscription to postToSubscription. That method calls the subscriber inline, posts to the main
 * Looper, feeds a single serial background runner or submits to a cached pool.
 */
package com.dorrofen.arya.eventbus.event;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 事件总线（EventBus 2.x 的用法）：订阅者以方法名约定接收事件
 * onEvent(X) / onEventMainThread(X) / onEventBackgroundThread(X) / onEventAsync(X)，
 * 线程模式见 {@link ThreadMode}。发布的事件也会投递给订阅其父类或接口的方法。
 */
public class EventBus {

    private static final String TAG = "EventBus";
    /**
     * Prefix that every subscriber method name must start with; the rest of the name selects the
     * thread mode.
     */
    private static final String METHOD_NAME = "onEvent";

    /**
     * volatile, so the double-checked lock in getDefault publishes a fully constructed instance.
     */
    private static volatile EventBus defaultInstance;

    /** 事件类型 -> 订阅 */
    private final Map<Class<?>, CopyOnWriteArrayList<Subscription>> subscriptionsByEventType =
            new HashMap<Class<?>, CopyOnWriteArrayList<Subscription>>();
    /** 订阅者 -> 它订阅的事件类型 */
    private final Map<Object, List<Class<?>>> typesBySubscriber = new HashMap<Object, List<Class<?>>>();
    /** 订阅者类 -> 它的 onEvent* 方法 */
    private static final Map<Class<?>, List<SubscriberMethod>> methodCache = new HashMap<Class<?>, List<SubscriberMethod>>();
    /** 事件类 -> 自身、父类及所有接口 */
    private static final Map<Class<?>, List<Class<?>>> eventTypesCache = new HashMap<Class<?>, List<Class<?>>>();

    /**
     * Each posting thread gets its own queue and flags, so nested posts on one thread never
     * interleave with another thread's posts.
     */
    private final ThreadLocal<PostingThreadState> currentPostingThreadState = new ThreadLocal<PostingThreadState>() {
        @Override
        protected PostingThreadState initialValue() {
            return new PostingThreadState();
        }
    };

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Unbounded cached pool shared by Async deliveries and the background runner; it creates
     * threads on demand and reuses them.
     */
    private final ExecutorService executorService = Executors.newCachedThreadPool();
    /** BackgroundThread 模式下从主线程发布的事件按顺序排队，由一个后台任务依次处理 */
    private final LinkedList<PendingPost> backgroundQueue = new LinkedList<PendingPost>();
    /**
     * True while a runner task is draining backgroundQueue; read and written only while holding
     * backgroundQueue's lock.
     */
    private boolean backgroundRunning;

    /**
     * Returns one lazily created shared bus. An instance created with new keeps its own
     * subscriptions but shares the static method and event-type caches.
     */
    public static EventBus getDefault() {
        if (defaultInstance == null) {
            synchronized (EventBus.class) {
                if (defaultInstance == null) {
                    defaultInstance = new EventBus();
                }
            }
        }
        return defaultInstance;
    }

    /**
     * 注册订阅者；订阅者必须至少有一个 public 的 onEvent* 单参数方法，且不能重复注册。
     */
    public void register(Object subscriber) {
        // Reflection runs outside the lock, and only the map updates below hold it. A class with
        // no matching methods throws here before anything is registered.
        List<SubscriberMethod> methods = findSubscriberMethods(subscriber.getClass());
        synchronized (this) {
            for (SubscriberMethod method : methods) {
                subscribe(subscriber, method);
            }
        }
    }

    /**
     * Called only while the bus lock is held, because it updates both subscriptionsByEventType and
     * typesBySubscriber.
     */
    private void subscribe(Object subscriber, SubscriberMethod subscriberMethod) {
        Class<?> eventType = subscriberMethod.eventType;
        CopyOnWriteArrayList<Subscription> subscriptions = subscriptionsByEventType.get(eventType);
        Subscription newSubscription = new Subscription(subscriber, subscriberMethod);
        if (subscriptions == null) {
            subscriptions = new CopyOnWriteArrayList<Subscription>();
            subscriptionsByEventType.put(eventType, subscriptions);
        } else if (subscriptions.contains(newSubscription)) {
            // Registering the same object twice throws on its first method, before any
            // subscription is added, so the earlier registration stays unchanged.
            throw new IllegalStateException("Subscriber " + subscriber.getClass()
                    + " already registered to event " + eventType);
        }
        subscriptions.add(newSubscription);

        List<Class<?>> subscribedEvents = typesBySubscriber.get(subscriber);
        if (subscribedEvents == null) {
            subscribedEvents = new ArrayList<Class<?>>();
            typesBySubscriber.put(subscriber, subscribedEvents);
        }
        // An object with two methods for one event type, e.g. onEvent(X) and onEventAsync(X),
        // records X twice; unregister handles the repeat without error.
        subscribedEvents.add(eventType);
    }

    public synchronized boolean isRegistered(Object subscriber) {
        return typesBySubscriber.containsKey(subscriber);
    }

    public synchronized void unregister(Object subscriber) {
        List<Class<?>> subscribedTypes = typesBySubscriber.remove(subscriber);
        if (subscribedTypes == null) {
            Log.w(TAG, "Subscriber to unregister was not registered before: " + subscriber.getClass());
            return;
        }
        for (Class<?> eventType : subscribedTypes) {
            List<Subscription> subscriptions = subscriptionsByEventType.get(eventType);
            if (subscriptions != null) {
                // The CopyOnWriteArrayList iterator walks a snapshot, so removing inside the loop
                // is allowed, and posts already iterating keep their own snapshot.
                for (Subscription subscription : subscriptions) {
                    if (subscription.subscriber == subscriber) {
                        // Cleared before removal, so a delivery already queued on the main Handler
                        // or the background queue sees it and skips the call.
                        subscription.active = false;
                        subscriptions.remove(subscription);
                    }
                }
            }
        }
    }

    /**
     * 发布事件。同一线程内嵌套发布的事件排队，保证按发布顺序投递。
     */
    public void post(Object event) {
        PostingThreadState postingState = currentPostingThreadState.get();
        // If this thread is already inside post, for example a subscriber posting from its
        // handler, the event only joins the queue and the outer loop delivers it later. Example:
        // while A is being handled, posting B delivers B only after every subscriber of A has run.
        postingState.eventQueue.add(event);
        if (!postingState.isPosting) {
            postingState.isMainThread = Looper.getMainLooper() == Looper.myLooper();
            postingState.isPosting = true;
            try {
                while (!postingState.eventQueue.isEmpty()) {
                    postSingleEvent(postingState.eventQueue.remove(0), postingState.isMainThread);
                }
            } finally {
                // Reset in finally, so a thrown exception does not leave this thread marked as
                // posting; events still in the queue are delivered by the next post on this
                // thread.
                postingState.isPosting = false;
                postingState.isMainThread = false;
            }
        }
    }

    private void postSingleEvent(Object event, boolean isMainThread) {
        boolean found = false;
        // Example: posting an ArrayList reaches subscribers of ArrayList, AbstractList, List,
        // Collection and Object, so an onEvent(Object) method receives every event.
        for (Class<?> clazz : lookupAllEventTypes(event.getClass())) {
            CopyOnWriteArrayList<Subscription> subscriptions;
            // Only the map read needs the lock; the returned list is copy-on-write, so it can be
            // iterated without the lock while other threads subscribe or unsubscribe.
            synchronized (this) {
                subscriptions = subscriptionsByEventType.get(clazz);
            }
            if (subscriptions != null && !subscriptions.isEmpty()) {
                for (Subscription subscription : subscriptions) {
                    postToSubscription(subscription, event, isMainThread);
                }
                found = true;
            }
        }
        if (!found) {
            Log.d(TAG, "No subscribers registered for event " + event.getClass());
        }
    }

    private void postToSubscription(final Subscription subscription, final Object event, boolean isMainThread) {
        switch (subscription.subscriberMethod.threadMode) {
            case PostThread:
                invokeSubscriber(subscription, event);
                break;
            case MainThread:
                if (isMainThread) {
                    invokeSubscriber(subscription, event);
                } else {
                    // Off the main thread the call is handed to the main Looper; active is checked
                    // when it runs, because the subscriber may have unregistered in the meantime.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (subscription.active) {
                                invokeSubscriber(subscription, event);
                            }
                        }
                    });
                }
                break;
            case BackgroundThread:
                // From the main thread the event joins the serial background queue; from any other
                // thread the subscriber runs inline on that thread.
                if (isMainThread) {
                    enqueueBackground(new PendingPost(subscription, event));
                } else {
                    invokeSubscriber(subscription, event);
                }
                break;
            // Always a new pool task, even from a background thread, so Async calls may run
            // concurrently and out of order.
            case Async:
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        invokeSubscriber(subscription, event);
                    }
                });
                break;
            default:
                throw new IllegalStateException("Unknown thread mode: " + subscription.subscriberMethod.threadMode);
        }
    }

    private void enqueueBackground(PendingPost pendingPost) {
        synchronized (backgroundQueue) {
            backgroundQueue.add(pendingPost);
            // A runner already exists and will pick this entry up, so no second task starts; this
            // keeps background deliveries in FIFO order on one thread at a time.
            if (backgroundRunning) {
                return;
            }
            backgroundRunning = true;
        }
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    PendingPost next;
                    synchronized (backgroundQueue) {
                        next = backgroundQueue.poll();
                        if (next == null) {
                            // The flag is cleared under the same lock as the empty poll, so an
                            // entry added afterwards sees false and starts a new runner instead of
                            // waiting forever.
                            backgroundRunning = false;
                            return;
                        }
                    }
                    if (next.subscription.active) {
                        invokeSubscriber(next.subscription, next.event);
                    }
                }
            }
        });
    }

    private void invokeSubscriber(Subscription subscription, Object event) {
        try {
            subscription.subscriberMethod.method.invoke(subscription.subscriber, event);
        } catch (InvocationTargetException e) {
            // An exception thrown by the subscriber is logged with its cause and swallowed, so
            // other subscribers still receive the event.
            Log.e(TAG, "Could not dispatch event: " + event.getClass() + " to subscribing class "
                    + subscription.subscriber.getClass(), e.getCause());
        } catch (IllegalAccessException e) {
            // Not expected, because findSubscriberMethods accepts only public methods and calls
            // setAccessible(true) on them.
            throw new IllegalStateException("Unexpected exception", e);
        }
    }

    /**
     * 按方法名找出订阅方法：public、非 static、单参数，方法名为 onEvent 加可选的线程后缀。
     * 沿父类向上查找，跳过 java/javax/android 系统类。
     */
    private static List<SubscriberMethod> findSubscriberMethods(Class<?> subscriberClass) {
        // Two threads may both miss the cache and scan the same class; the later put simply
        // replaces an equivalent list.
        synchronized (methodCache) {
            List<SubscriberMethod> cached = methodCache.get(subscriberClass);
            if (cached != null) {
                return cached;
            }
        }
        List<SubscriberMethod> subscriberMethods = new ArrayList<SubscriberMethod>();
        HashMap<String, Class<?>> eventTypesFound = new HashMap<String, Class<?>>();
        Class<?> clazz = subscriberClass;
        while (clazz != null) {
            String name = clazz.getName();
            // The scan stops at the first framework class, so onEvent* methods declared in java.,
            // javax. or android. classes, or above them, are never registered.
            if (name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android.")) {
                break;
            }
            for (Method method : clazz.getDeclaredMethods()) {
                String methodName = method.getName();
                if (!methodName.startsWith(METHOD_NAME)) {
                    continue;
                }
                int modifiers = method.getModifiers();
                // Bridge and synthetic copies are skipped so a generic override is not registered
                // a second time under an erased parameter type.
                if ((modifiers & Modifier.PUBLIC) == 0 || (modifiers & (Modifier.STATIC | Modifier.ABSTRACT)) != 0
                        || method.isBridge() || method.isSynthetic()) {
                    continue;
                }
                Class<?>[] parameterTypes = method.getParameterTypes();
                if (parameterTypes.length != 1) {
                    continue;
                }
                // Example: onEventMainThread(LoginEvent) leaves "MainThread", giving
                // ThreadMode.MainThread with event type LoginEvent, while onEventFoo(X) leaves
                // "Foo" and is ignored.
                String modifierString = methodName.substring(METHOD_NAME.length());
                ThreadMode threadMode;
                if (modifierString.length() == 0) {
                    threadMode = ThreadMode.PostThread;
                } else if (modifierString.equals("MainThread")) {
                    threadMode = ThreadMode.MainThread;
                } else if (modifierString.equals("BackgroundThread")) {
                    threadMode = ThreadMode.BackgroundThread;
                } else if (modifierString.equals("Async")) {
                    threadMode = ThreadMode.Async;
                } else {
                    continue;
                }
                Class<?> eventType = parameterTypes[0];
                // 子类覆盖的方法优先，父类同名同参数的方法不再重复订阅
                String key = methodName + ">" + eventType.getName();
                // The key is name plus event type, e.g. "onEvent>com.a.B". The subclass is scanned
                // first, so its override claims the key and the superclass copy is skipped.
                if (eventTypesFound.put(key, clazz) == null) {
                    method.setAccessible(true);
                    subscriberMethods.add(new SubscriberMethod(method, threadMode, eventType));
                }
            }
            clazz = clazz.getSuperclass();
        }
        // Nothing is cached on failure, so each further register of this class rescans and throws
        // again.
        if (subscriberMethods.isEmpty()) {
            throw new IllegalStateException("Subscriber " + subscriberClass
                    + " has no public methods called " + METHOD_NAME);
        }
        synchronized (methodCache) {
            methodCache.put(subscriberClass, subscriberMethods);
        }
        return subscriberMethods;
    }

    /**
     * The whole computation runs under the cache lock, and the cached list is shared by every post
     * of this class, so it must not be modified.
     */
    private static List<Class<?>> lookupAllEventTypes(Class<?> eventClass) {
        synchronized (eventTypesCache) {
            List<Class<?>> eventTypes = eventTypesCache.get(eventClass);
            if (eventTypes == null) {
                eventTypes = new ArrayList<Class<?>>();
                Class<?> clazz = eventClass;
                while (clazz != null) {
                    eventTypes.add(clazz);
                    addInterfaces(eventTypes, clazz.getInterfaces());
                    clazz = clazz.getSuperclass();
                }
                eventTypesCache.put(eventClass, eventTypes);
            }
            return eventTypes;
        }
    }

    private static void addInterfaces(List<Class<?>> eventTypes, Class<?>[] interfaces) {
        for (Class<?> interfaceClass : interfaces) {
            // The contains check keeps an interface reached through several paths from being
            // listed twice and stops the recursion there.
            if (!eventTypes.contains(interfaceClass)) {
                eventTypes.add(interfaceClass);
                addInterfaces(eventTypes, interfaceClass.getInterfaces());
            }
        }
    }

    /** 每个发布线程自己的待投递队列 */
    private static final class PostingThreadState {
        final List<Object> eventQueue = new ArrayList<Object>();
        boolean isPosting;
        boolean isMainThread;
    }

    private static final class SubscriberMethod {
        final Method method;
        final ThreadMode threadMode;
        final Class<?> eventType;

        SubscriberMethod(Method method, ThreadMode threadMode, Class<?> eventType) {
            this.method = method;
            this.threadMode = threadMode;
            this.eventType = eventType;
        }
    }

    /**
     * Identifies one subscriber object plus one method; equals compares the subscriber by identity
     * and the Method by equals.
     */
    private static final class Subscription {
        final Object subscriber;
        final SubscriberMethod subscriberMethod;
        /** 注销后置为 false，已排队但尚未投递的事件不再送达 */
        volatile boolean active = true;

        Subscription(Object subscriber, SubscriberMethod subscriberMethod) {
            this.subscriber = subscriber;
            this.subscriberMethod = subscriberMethod;
        }

        @Override
        public boolean equals(Object other) {
            if (other instanceof Subscription) {
                Subscription otherSubscription = (Subscription) other;
                return subscriber == otherSubscription.subscriber
                        && subscriberMethod.method.equals(otherSubscription.subscriberMethod.method);
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Consistent with equals: equal subscriptions share the subscriber and the method, and
            // therefore the same name hash.
            return subscriber.hashCode() + subscriberMethod.method.getName().hashCode();
        }
    }

    /**
     * One background delivery waiting in backgroundQueue; active is checked again when it is
     * taken.
     */
    private static final class PendingPost {
        final Subscription subscription;
        final Object event;

        PendingPost(Subscription subscription, Object event) {
            this.subscription = subscription;
            this.event = event;
        }
    }
}
