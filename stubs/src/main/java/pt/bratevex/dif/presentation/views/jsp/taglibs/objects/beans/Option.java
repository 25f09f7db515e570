// Stand-in for the host framework (stubs/): an option of a select list in a view.
package pt.bratevex.dif.presentation.views.jsp.taglibs.objects.beans;

/**
 * A select option: a value and its description (views read ${option.id} and ${option.description}).
 */
public class Option<T> {

	/** Description **/
	private String description;

	/** Value **/
	private T id;

	public Option(T id, String description) {
		this.id = id;
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public T getId() {
		return id;
	}

}
