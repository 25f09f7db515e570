// Stand-in for the host framework (stubs/): a registered stage.

package pt.bratevex.dif.dem.interfaces;

public interface IStage {

	/** False for every stage of the stand-in. */
	boolean allowAccessWithoutValidConsents();

	IService getService();
}
