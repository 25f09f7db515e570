// Stand-in for the host framework (stubs/): a bound contributor of entities, called once at start.

package pt.bratevex.dif.dem.config;

public interface IEntityRegistration {

	void registerEntitys(IDEMRegistrator registrator);
}
