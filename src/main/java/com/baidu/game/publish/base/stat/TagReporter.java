/*
 * Batches EventTags and uploads them to the analytics endpoint, retrying after 0, 1, 3 and 9
 * seconds. report sends each tag in its own UploadTask. reportNow and flush go through a shared
 * pending queue, and a FlushTask drains that queue. Delays are posted on a main-looper Handler,
 * and each task then submits the blocking HTTP upload to an executor. shutdownAll drains the queue
 * and interrupts the executor. restartExecutor replaces the executor only if it was shut down.
 * Without a session, tags go back to the pending queue. lastSendTime and the queue are the state
 * shared between the main thread and the upload threads.
 */
package com.baidu.game.publish.base.stat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.baidu.game.publish.base.Callback;
import com.baidu.game.publish.base.channel.BaseRequest;
import com.baidu.game.publish.base.channel.CommonParams;
import com.baidu.game.publish.base.channel.HttpExecutor;
import com.baidu.game.publish.base.async.AccountFlowTask;
import com.baidu.game.publish.base.async.TaskCallback;
import com.baidu.game.publish.base.rsa.ThreadPools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class TagReporter {

    /**
     * Uptime of the last upload attempt. It is written on executor threads and read on the
     * caller's thread in scheduleRetry.
     */
    private volatile long lastSendTime;
    /**
     * Guards every read, append and swap of pendingTags.
     */
    private Object lock = new Object();

    /**
     * Indexed by retry count, so index 0 is the first attempt with no wait.
     */
    private static List<Long> retryDelays;
    private List<EventTag> pendingTags;

    private ExecutorService executor;
    private final Handler handler;

    static {
	retryDelays = new ArrayList<Long>(4);

	Collections.addAll(retryDelays, new Long[]{0L, 1000L, 3000L, 9000L});
    }

    private TagReporter() {
	executor = ThreadPools.newExecutor();
	pendingTags = new ArrayList<EventTag>();

	// Bound to the main looper, so delayed tasks, shutdown and executor refresh all run on the
	// main thread.
	handler = new Handler(Looper.getMainLooper());

	lastSendTime = SystemClock.elapsedRealtime();
    }

    private static TagReporter getInstance() {
	return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
	static final TagReporter INSTANCE = new TagReporter();
    }

    
      
     /** 
     * Description: 彻底关闭当前的上传任务
     * */ 
    private void shutdown() {
	// Pending tags are discarded before shutdownNow interrupts running uploads. The tasks'
	// interrupt checks then stop them before a retry.
	drainPendingTags();
	executor.shutdownNow();
    }

    private void shutdownOnMain() {
	// Runs shutdown on the main thread, where tasks check isShutdown and submit. This keeps the
	// shutdown from slipping in between that check and the submit.
	if (Looper.getMainLooper() != Looper.myLooper()) {
	    handler.post(new Runnable() {

		@Override
		public void run() {
		    shutdown();
		}
	    });
	} else {
	    shutdown();
	}
    }
    
     /** 
     * Description: 终结所有上传任务
     *            */ 
    public static void shutdownAll() {
	getInstance().shutdownOnMain();
    }

     /** 
     * Description: 重启上传任务
     * @param context 
     *           */ 
    public static void restartExecutor(final Context context) {
	// Posted or run on the main thread, like shutdown, so a refresh and the tasks' isShutdown
	// checks cannot interleave.
	getInstance().refreshExecutorSafely();
    }

    private void refreshExecutor() {
	// A new executor is created once the old one has been shut down. Tasks that are still
	// running finish on the old one.
	if (executor.isShutdown()) {
	    executor = ThreadPools.newExecutor();
	}
    }

    private void refreshExecutorSafely() {
	if (Looper.getMainLooper() != Looper.myLooper()) {
	    handler.post(new Runnable() {

		@Override
		public void run() {
		    refreshExecutor();
		}
	    });
	} else {
	    refreshExecutor();
	}
    }

    /**
     * The report path: the tag rides in its own UploadTask at delay 0 and does not touch the
     * shared pending queue.
     */
    private void scheduleTag(Context context, EventTag tag) {
	List<EventTag> tags = null;
	if (tag != null) {
	    tags = new ArrayList<EventTag>(1);
	    tags.add(tag);
	}
	postDelayedUpload(context, 0, tags);
    }

    /**
     * The reportNow path: the tag joins the pending queue. A null tag, as flush passes, only asks
     * for a flush of what is already queued.
     */
    private void sendNow(Context context, EventTag tag) {
	List<EventTag> tags = null;
	if (tag != null) {
	    tags = new ArrayList<EventTag>(1);
	    tags.add(tag);
	}
	scheduleRetry(context, 0, tags);
    }

     /** 
     * Description: 提交上传任务
     * @param context
     * @param tag
     *            */ 
    public static void report(Context context, EventTag tag) {
	TagReporter.getInstance().scheduleTag(context.getApplicationContext(), tag);
    }

     /** 
     * Description: 冲刷等待中的标识
     * @param context
     *           */ 
    public static void flush(Context context) {
	TagReporter.reportNow(context, null);
	
    }
    
    /** 
    * Description: 加入等待队列并冲刷
    * @param context
     * @param tag
    *           */
    public static void reportNow(Context context, EventTag tag) {
	TagReporter.getInstance().sendNow(context.getApplicationContext(), tag);
    }

     /** 
     * Description: 上次信息发送重试
     * @param context
     * @param retryCount
     * @param tags
     *           */ 
    private void scheduleRetry(final Context context, final int retryCount, List<EventTag> tags) {
	// Past the last delay it returns before appending. Tags from a fourth failed flush are
	// therefore dropped.
	if (retryCount >= retryDelays.size()) {
	    return;
	}
	// empty becomes false only on a first attempt that adds tags to a queue that already held
	// tags, sent within the last 25 s. Example: 2 tags queued and the last send 10 s ago means the
	// tag is appended and no new flush is posted. At 30 s a flush is posted. Retries and null tags
	// always post one.
	boolean empty = true;
	if (tags != null && tags.size() > 0) {
	    if (retryCount == 0) {
		boolean wasEmpty = appendPending(tags);
		// 队列原本非空时，距上次发送不足25秒则不再冲刷
		if (wasEmpty || SystemClock.elapsedRealtime() - lastSendTime < 25 * 1000) {
		    empty = wasEmpty;
		}
	    } else {
		appendPending(tags);
	    }
	}

	if (!empty) {
	    return;
	}

	long delay = retryDelays.get(retryCount);
	// The FlushTask carries only the retry count; it reads the tags from the queue when it runs.
	handler.postDelayed(new FlushTask(context, retryCount), delay);
    }
    
     /** 
     * Description: 上传信息
     * @param context
     * @param retryCount
     * @param tags
     *           */ 
    private void postDelayedUpload(final Context context, final int retryCount, final List<EventTag> tags) {
	long delay = retryDelays.get(retryCount);

	// Unlike scheduleRetry, there is no bounds check here; the retry count indexes retryDelays
	// directly.
	handler.postDelayed(new UploadTask(context, retryCount, tags), delay);
    }

     /** 
     * Description: 添加任务
     * @param tags
     * @return
     *            */ 
    private boolean appendPending(List<EventTag> tags) {
	// True when the queue was empty before these tags were added. scheduleRetry uses this to
	// decide whether to post a flush.
	boolean noSend = false;
	synchronized (lock) {
	    noSend = pendingTags.size() == 0;
	    pendingTags.addAll(tags);
	}
	return noSend;
    }
    
     /** 
     * Description: 取出等待的标识
     * @return
     *            */ 
    private List<EventTag> drainPendingTags() {
	List<EventTag> ts = null;
	synchronized (lock) {
	    // Swaps in a fresh list under the lock. The caller then owns the drained list, and new
	    // tags go to the new one.
	    ts = pendingTags;
	    pendingTags = new ArrayList<EventTag>();
	}
	return ts;
    }

    /**
     * Blocks the calling executor thread for the HTTP call. Only result code 0 counts as success.
     */
    private static boolean uploadTags(Context context, int retryCount, List<EventTag> tags) {
	HttpExecutor executor = HttpExecutor.createInstance();
	BaseRequest<?> throttleRequest = TagUploadRequest.create(context, retryCount, tags);
	executor.execute(throttleRequest, null);

	return throttleRequest.getResultCode() == 0;
    }

    private class FlushTask implements Runnable {

	private Context context;
	private int retryCount;

	FlushTask(Context context, int retryCount) {
	    this.context = context;
	    this.retryCount = retryCount;
	}

	@Override
	public void run() {
	    // Runs on the main handler. When the executor is shut down, the queued tags stay in place
	    // for a flush after restartExecutor.
	    if (executor.isShutdown()) {
		return;
	    }
	    executor.submit(new Runnable() {

		@Override
		public void run() {
		    flushPending();
		}

	    });
	}

	private void flushPending() {

	    if (isInterrupted()) {
		return;
	    }

	    List<EventTag> tags = drainPendingTags();

	    if (tags.size() <= 0) {
		// no tags need to send
		return;
	    }

	    // 上传具体动作
	    if (CommonParams.getInstance().getSession() == null) {
		// 回滚
		appendPending(tags);
		return;
	    }
	    // Reached only with a session. Without one, the tags went back to the queue above with no
	    // retry scheduled, and they wait for the next flush.
	    lastSendTime = SystemClock.elapsedRealtime();
	    boolean suc = uploadTags(context, retryCount, tags);

	    if (suc) {
		return;
	    }
	    if (isInterrupted()) {
		return;
	    }
	    // The next attempt re-appends the same tags to the queue and posts a flush with the next
	    // delay. For example, after the first failure it waits 1000 ms.
	    retryCount++;
	    scheduleRetry(context, retryCount, tags);
	}

	private boolean isInterrupted() {
	    return Thread.currentThread().isInterrupted();
	}

    }

     /** 
     * <p>功能描述: 内部类进行数据上传任务</p>
     */
    private class UploadTask implements Runnable {

	/**
	 * A private batch, separate from the shared pending queue. A retry resends this same list.
	 */
	private List<EventTag> tags;
	private int retryCount;
	private Context context;

	UploadTask(Context context, int retryCount, List<EventTag> tags) {
	    this.context = context;
	    this.retryCount = retryCount;
	    this.tags = tags;
	}

	@Override
	public void run() {
	    if (executor.isShutdown()) {
		return;
	    }

	    executor.submit(new Runnable() {

		@Override
		public void run() {
		    upload();
		}

	    });
	}

	private boolean isInterrupted() {
	    return Thread.currentThread().isInterrupted();
	}

	private void upload() {
	    if (isInterrupted()) {
		return;
	    }

	    if (tags.size() <= 0) {
		// no tags need to send
		return;
	    }

	    // 上传具体动作
	    if (CommonParams.getInstance().getSession() == null) {
		// Without a session, the request is handed to AccountFlowTask. A non-zero result code
		// moves the tags into the pending queue, where only a later flush sends them.
		TagUploadRequest request = TagUploadRequest.create(context, retryCount, tags);
		Callback<Void> cb = new Callback<Void>() {

		    @Override
		    public void onResult(int code, String message, Void param) {
			
			if (code != 0) {
			    // 回滚
			    appendPending(tags);
			}

		    }
		};

		AccountFlowTask flowTask = new AccountFlowTask(context, new TaskCallback<>(context, request, cb));
		flowTask.start();
		
		return;
	    }
	    // Same flow as FlushTask, except that the retry resends this task's own list instead of
	    // re-queuing it.
	    lastSendTime = SystemClock.elapsedRealtime();
	    boolean suc = uploadTags(context, retryCount, tags);

	    if (suc) {
		return;
	    }
	    if (isInterrupted()) {
		return;
	    }
	    retryCount++;
	    postDelayedUpload(context, retryCount, tags);
	}
    }

}
