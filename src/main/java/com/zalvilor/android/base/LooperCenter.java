package com.zalvilor.android.base;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.ralsadex.framework.log.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 *
 *  管理多线程样板工具
 *
 * <code>
 * // 创建带初始化任务的线程
 * LooperCenter.getInstance().createLooper(LooperCenter.TIMER, new Runnable() {
 *      public void run() {
 *          try{
 *              Thread.sleep(2000);
 *          }catch (Exception ex){
 *          }
 *      }});
 *
 * //发布任务
 * LooperCenter.getInstance().post(LooperCenter.TIMER, new Runnable() {
 *           public void run() {
 *               try{
 *               Thread.sleep(5000);
 *               }catch (Exception ex){
 *
 *               }
 *           }});
 *
 * //发布任务并等待执行完成后返回
 * LooperCenter.getInstance().postAndWait(LooperCenter.TIMER, new Runnable() {
 *         public void run() {
 *             try{
 *                 Thread.sleep(5000);
 *             }catch (Exception ex){
 *
 *             }
 *         }});
 *
 * //关闭所有的带名称线程
 * LooperCenter.getInstance().quitAll();
 * </code>
 */
public class LooperCenter {
    private static final String TAG = "LooperCenter";

    public static final String IO = "io";

    public static final String TIMER = "timer";

    /**
     * 是否可以再创建Looper，quitAll执行期间不允许创建
     */
    private volatile boolean allowCreate = true;

    private static class InstanceHolder {
        /**
         * This is the holder idiom: the instance is created on the first getInstance call, made
         * thread-safe by class initialization.
         */
        private static LooperCenter INSTANCE = new LooperCenter();
    }

    private LooperCenter() {
    }

    public static LooperCenter getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private Map<String, HandlerThread> loopers = new HashMap<>(10);

    /**
     * 线程存活时返回其Looper，否则返回null
     */
    public Looper getLooper2(String name) {
        HandlerThread thread = loopers.get(name);
        // This is also null when no thread was ever created under that name.
        return (thread != null && thread.isAlive()) ? thread.getLooper() : null;
    }

    public Looper getOrCreateLooper(String name) {
        HandlerThread thread = loopers.get(name);
        if (thread == null) {
            thread = createLooper(name, null);
        }

        // HandlerThread.getLooper blocks until the thread has prepared its looper.
        return thread.getLooper();
    }

    /**
     * post a task with the specified looper
     *
     * @param name     looper name
     * @param runnable runnable to execute
     * @return true: posted succeed
     */
    public boolean post(String name, Runnable runnable) {
        HandlerThread thread = loopers.get(name);
        if (thread == null || !thread.isAlive()) {
            return false;
        }

        LooperThread lThread = (LooperThread) thread;

        return lThread.handler().post(runnable);
    }

    /**
     * post a delayed task with the specified looper
     *
     * @param name     looper name
     * @param runnable runnable to execute
     * @return true: posted succeed
     */
    public boolean postDelayed(String name, Runnable runnable, long timeout) {
        HandlerThread thread = loopers.get(name);
        if (thread == null || !thread.isAlive()) {
            return false;
        }

        LooperThread lThread = (LooperThread) thread;

        // timeout is a delay in milliseconds, passed to Handler.postDelayed.
        return lThread.handler().postDelayed(runnable, timeout);
    }

    /**
     * post a task and wait the task finished or thread quit
     *
     * @param name      looper name
     * @param runnable  runnable to execute
     * @return invoke post() will return true, but there are no identification that the task is executed
     */
    public boolean postAndWait(String name, Runnable runnable) {
        HandlerThread thread = loopers.get(name);
        if (thread == null || !thread.isAlive()) {
            return false;
        }

        LooperThread lThread = (LooperThread) thread;

        // This must not be called from the named looper's own thread, because the wrapped task
        // cannot run while that thread blocks in awaitDone.
        BlockingRunnable task = new BlockingRunnable(runnable);
        if (!lThread.handler().post(task)) {
            return false;
        }

        task.awaitDone(lThread);
        // This returns true once awaitDone returns. An interrupt of the caller ends that wait
        // early, before the task has necessarily run.
        return true;
    }

    /**
     * create a looper thread with name and run the task soon
     *
     * @return null if creating is not allowed. otherwise an HandlerThread return
     */
    public synchronized HandlerThread createLooper(String name, Runnable task) {
        // Creation is refused while quitAll is running.
        if (!allowCreate) {
            LogUtils.error(TAG, "not allow create looper");
            return null;
        }

        HandlerThread thread = loopers.get(name);
        // A duplicate name returns the existing thread, and the new task is never run.
        if (thread != null) {
            LogUtils.error(TAG, "the looper(name = %s) exists", name);
            return thread;
        }

        thread = new LooperThread(name, task);
        // The name is registered before start, so it is taken even while the thread is still
        // preparing.
        loopers.put(name, thread);

        thread.start();

        return thread;
    }

    /**
     * try stop the specified looper after all you have done
     *
     * @param name looper name
     */
    public synchronized void quitLooper(String name) {
        HandlerThread thread = loopers.get(name);
        if (thread == null) {
            LogUtils.error(TAG, "the looper(name = %s) not exists", name);
            return;
        }

        // The entry is removed first so post and getLooper2 stop finding the thread while it shuts
        // down.
        loopers.remove(name);
        thread.quit();
        try {
            // interrupt wakes a task blocked in sleep or wait so that join can return. If the
            // caller itself is interrupted, the join is abandoned.
            thread.interrupt();
            thread.join();
        } catch (InterruptedException ex) {
            // nothing to do
        }
    }

    /**
     * try quit all looper thread which has name
     */
    public void quitAll() {
        // With no loopers, allowCreate is left untouched.
        if (loopers.isEmpty())return;

        allowCreate = false;

        // This iterates over a copy because quitLooper removes entries from the map.
        for (String name : new ArrayList<>(loopers.keySet())) {
            quitLooper(name);
        }

        allowCreate = true;
    }


    private static class LooperThread extends HandlerThread {
        final Runnable task;

        Handler handler;

        public LooperThread(String name, Runnable task) {
            super(name);
            this.task = task;
        }

        @Override
        protected void onLooperPrepared() {
            // This runs on the new thread before its loop handles any message, so the init task
            // runs before every posted runnable.
            LogUtils.info(TAG,"the looper(name = %s) prepared!",getName());
            handler();

            if (task != null) {
                task.run();
            }
        }

        /** The handler, made here when a post comes before onLooperPrepared has run. */
        synchronized Handler handler() {
            if (handler == null) {
                handler = new Handler(getLooper());
            }
            return handler;
        }
    }

    /**
     * a runnable wrapper for blocking post delay
     */
    static class BlockingRunnable implements Runnable {
        final Runnable task;

        volatile boolean finished;

        public BlockingRunnable(Runnable task) {
            this.task = task;
        }

        private void runAndNotify() {
            // The task runs while holding this object's lock. awaitDone releases that lock inside
            // wait, so it does not block the task.
            synchronized (this) {
                task.run();
                finished = true;
                notifyAll();
            }
        }

        public synchronized void awaitDone(Thread thread) {
            // This polls every 10 ms and ends once the given thread has died. Any exception from
            // wait, such as an interrupt, ends the wait.
            while (!finished && thread.isAlive()) {
                try {
                    wait(10);
                } catch (Exception e) {
                    break;
                }
            }
        }

        @Override
        public void run() {
            runAndNotify();
        }
    }
}
