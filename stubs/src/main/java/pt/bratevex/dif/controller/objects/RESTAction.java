// Stand-in for the host framework (stubs/): the REST action of a request (its HTTP method).

package pt.bratevex.dif.controller.objects;

public enum RESTAction {
	DELETE, GET, POST, PUT
}
