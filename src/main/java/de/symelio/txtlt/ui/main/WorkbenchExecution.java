package de.symelio.txtlt.ui.main;

import de.symelio.txtlt.MainActivity;
import de.symelio.txtlt.R;
import de.symelio.txtlt.backend.blocks.Block;
import de.symelio.txtlt.backend.blocks.BlockExecCallback;
import de.symelio.txtlt.backend.meta.Pin;
import de.symelio.txtlt.ui.blocks.UIBlock;
import de.symelio.txtlt.ui.blocks.UIBlockBase;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs a workbench program: each start block begins a chain of blocks, run one at a time on a pool
 * thread, and the program counts as stopped once every chain has ended.
 */
public class WorkbenchExecution {
	private static final int KEEP_ALIVE_TIME = 1;
	private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
	private static final int NUM_THREADS = 4;

	// like this Executors.newFixedThreadPool(NUM_THREADS)
	private final BlockingQueue<Runnable> handlerQueue = new LinkedBlockingQueue<Runnable>();
	/**
	 * Core and maximum size are equal and the queue is unbounded, so the pool stays at four
	 * threads, never rejects a job, and the keep-alive never applies.
	 */
	private final ThreadPoolExecutor handler = new ThreadPoolExecutor(
			NUM_THREADS, NUM_THREADS, KEEP_ALIVE_TIME,
			KEEP_ALIVE_TIME_UNIT, this.handlerQueue);

	/**
	 * Called when a block finishes. The chain either moves on to the next block, keeping its count
	 * in activeBlocks, or ends and gives its count up.
	 */
	private final BlockExecCallback execCallback = new BlockExecCallback() {

		@Override
		public final void onBlockDone(final Block b, final Pin exit) {
			// on UI thread
			final UIBlock ui = (UIBlock) b;
			wb.post(new Runnable() {
				public void run() {
					((UIBlockBase) ui).setActivated(false);
				}
			});

			if (exit == null) {
				oneStoped();
			} else {
				final UIBlock nextBlock = (UIBlock) exit
						.getOtherEndsBlock();
				// stop() only clears running, so a chain ends at the next block boundary; the
				// block already executing is not interrupted.
				if (!ExecutionContext.get().running || nextBlock == null) {
					oneStoped();
				} else {
					executeBlockInBackground(nextBlock);
				}
			}
		}
	};
	private final Workbench wb;
	private final WorkbenchExecutionListener listener;
	final Semaphore sema;

	public WorkbenchExecution(final Workbench wb,
			final WorkbenchExecutionListener listener) {
		this.sema = new Semaphore(0);

		this.wb = wb;
		this.listener = listener;
	}

	/**
	 * Jobs run one at a time in the order they were added, so a later output value is never
	 * overtaken by an earlier one, and the program's chains cannot hold them up.
	 */
	private final ExecutorService jobs = Executors.newSingleThreadExecutor();

	public final void addJob(final Runnable r) {
		this.jobs.execute(r);
	}

	private final synchronized void startOne() {
		ExecutionContext.get().activeBlocks++;
	}

	/**
	 * When the last chain ends, running is cleared and the listener is told on the UI thread.
	 * Synchronized with startOne, so chains that end at once on different pool threads each count.
	 */
	private final synchronized void oneStoped() {
		ExecutionContext.get().activeBlocks--;
		if (ExecutionContext.get().activeBlocks == 0) {
			ExecutionContext.get().running = false;
			// on UI thread
			this.wb.post(new Runnable() {
				@Override
				public final void run() {
					if (listener != null) {
						listener.stopped(WorkbenchExecution.this);
					}
				}
			});
		}
	}

	private void executeBlockInBackground(final UIBlock nextBlock) {
		Runnable work = new Runnable() {
			public void run() {
				// on UI thread
				wb.post(new Runnable() {
					public void run() {
						((UIBlockBase) nextBlock).setActivated(true);
					}
				});

				// Short pause between posting the highlight and executing; an interrupt here is
				// ignored.
				try {
					Thread.sleep(2);
				} catch (InterruptedException e) {
				}

				// on background thread
				nextBlock.execute(ExecutionContext.get(), execCallback);
			}
		};

		// on background thread
		this.handler.execute(work);
	}

	public void start() {
		// A second start while running does nothing.
		if (ExecutionContext.get().running) {
			return;
		}
		ArrayList<UIBlock> startBlocks = this.wb.getStartBlocks();
		if (startBlocks.isEmpty()) {
			MainActivity.get().setInfoText(R.string.err_no_start_block);
			return;
		}
		MainActivity.get().setInfoText("");
		ExecutionContext.get().running = true;
		// Each start block below adds one chain, so the count starts from zero.
		ExecutionContext.get().activeBlocks = 0;
		if (this.listener != null) {
			this.listener.started(this);
		}

		for (UIBlock execBlock : startBlocks) {
			startOne();
			executeBlockInBackground(execBlock);
		}
	}

	/**
	 * The listener's stopped() only comes once the running chains drain.
	 */
	public void stop() {
		if (!ExecutionContext.get().running) {
			return;
		}
		ExecutionContext.get().running = false;
	}
}
