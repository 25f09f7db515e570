// Stand-in for the host framework (stubs/): runs recurrent jobs on a timer.
package pt.bratevex.dif.utils.jobs;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import pt.bratevex.dif.utils.logging.DIFLogger;
import pt.bratevex.log.LogLevel;

/**
 * Keeps the jobs; once started, runs each job right away and then every interval of the job.
 */
public class DIFJobsManager {

	private static final List<RecurrentJob>	jobs	= new ArrayList<RecurrentJob>();
	private static Timer										timer;

	/** Adds a job; it is scheduled at once when the manager has started. */
	public static synchronized void addJob(RecurrentJob job) {
		jobs.add(job);
		if (timer != null)
			schedule(job);
	}

	public static synchronized List<RecurrentJob> getJobs() {
		return new ArrayList<RecurrentJob>(jobs);
	}

	/** Starts the timer and schedules every job added so far (only once). */
	public static synchronized void start() {
		if (timer != null)
			return;
		timer = new Timer("DIFJobs", true);
		for (RecurrentJob job : jobs)
			schedule(job);
	}

	private static void schedule(final RecurrentJob job) {
		long interval = Math.max(1L, job.getDefaultRunIntervalInSeconds()) * 1000L;
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				try {
					job.executeEachTime();
				}
				catch (Throwable e) {
					DIFLogger.getLogger().log(LogLevel.ERROR, "Job '" + job.getName() + "' of " + job.getOwner() + " failed", e);
				}
			}
		}, 0L, interval);
	}
}
