// Stand-in for the host framework (stubs/): a job the jobs manager runs on a timer.
package pt.bratevex.dif.utils.jobs;

/**
 * A job run every getDefaultRunIntervalInSeconds() seconds by DIFJobsManager.
 */
public abstract class RecurrentJob {

	private final String	owner;
	private final String	name;
	private String				description;

	public RecurrentJob(String owner, String name) {
		this.owner = owner;
		this.name = name;
	}

	/** One run of the job; the result tells whether it did its work. */
	protected abstract boolean executeEachTime() throws Exception;

	/** The interval between two runs, in seconds. */
	protected abstract Long getDefaultRunIntervalInSeconds();

	public String getOwner() {
		return owner;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
