// Stand-in for the host framework (stubs/): a registered service.

package pt.bratevex.dif.dem.interfaces;

public interface IService {

	String getID();
}
