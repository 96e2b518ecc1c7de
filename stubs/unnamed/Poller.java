/*
 * Stand-in for the runtime library's poller (package unnamed), which can't be had: a thread that
 * reads every joined request once a cycle, one cycle each rate ms, and keeps the cycles' durations.
 */
package unnamed;

import java.util.Vector;

public class Poller implements Runnable {
	private final Vector<ModbusRequest> requests = new Vector<ModbusRequest>();
	private volatile int rate = 1000;
	private volatile Thread thread;
	private int minDuration;
	private int maxDuration;
	private long totalDuration;
	private int cycles;

	public void setRate(int rate) {
		this.rate = rate;
	}

	public int getRate() {
		return rate;
	}

	public synchronized void start() {
		minDuration = maxDuration = cycles = 0;
		totalDuration = 0;
		thread = new Thread(this, "Poller");
		thread.setDaemon(true);
		thread.start();
	}

	/** Ends the polling once the current cycle is over. */
	public void stop() {
		Thread running = thread;
		thread = null;
		if (running != null) {
			running.interrupt();
			try {
				running.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	void add(ModbusRequest request) {
		requests.addElement(request);
	}

	void remove(ModbusRequest request) {
		requests.removeElement(request);
	}

	public void run() {
		while (thread == Thread.currentThread()) {
			long start = System.currentTimeMillis();
			for (Object request : requests.toArray()) {
				if (!((ModbusRequest) request).poll()) {
					break;
				}
			}
			int duration = (int) (System.currentTimeMillis() - start);
			synchronized (this) {
				minDuration = (cycles == 0) ? duration : Math.min(minDuration, duration);
				maxDuration = Math.max(maxDuration, duration);
				totalDuration += duration;
				cycles++;
			}
			try {
				Thread.sleep(Math.max(0, rate - duration));
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	public synchronized int getMinDuration() {
		return minDuration;
	}

	public synchronized int getAverageDuration() {
		return (cycles == 0) ? 0 : (int) (totalDuration / cycles);
	}

	public synchronized int getMaxDuration() {
		return maxDuration;
	}
}
