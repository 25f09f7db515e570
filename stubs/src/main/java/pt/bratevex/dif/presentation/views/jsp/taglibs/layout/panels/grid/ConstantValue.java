// Stand-in for the host framework (stubs/): a calculated column with the same value on every row.
package pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid;

/**
 * A constant column.
 */
public class ConstantValue extends AbstractCalcField {

	/** The value **/
	private String value;

	public ConstantValue(String value) {
		this.value = value;
	}

	@Override
	public String getOrderByField() {
		return null;
	}

	@Override
	public String getValue(Object record, String calcFieldID) {
		return value;
	}

}
