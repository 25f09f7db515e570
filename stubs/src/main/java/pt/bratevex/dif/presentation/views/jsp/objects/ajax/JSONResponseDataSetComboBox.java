// Stand-in for the host framework (stubs/): the options of a combo, from a dataset.
package pt.bratevex.dif.presentation.views.jsp.objects.ajax;

import java.util.ArrayList;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;

/**
 * Answer <code>[{"id", "text"}]</code> with every record of a dataset: "id" is the record's "id" attribute, "text" the
 * description attribute. A null dataset gives an empty list.
 */
public class JSONResponseDataSetComboBox<T> implements IJSONResponse {

	/** The dataset (or null) **/
	private IDataSet<? extends T> dataSet;

	/** Attribute of the text **/
	private String descriptionField;

	public JSONResponseDataSetComboBox(IDataSet<? extends T> dataSet, String descriptionField) {
		this.dataSet = dataSet;
		this.descriptionField = descriptionField;
	}

	@Override
	public String toJSON(IDIFContext context) throws Exception {
		return JSONResponseComboBox.toJSON(dataSet == null ? new ArrayList<Object>() : dataSet.query().sortBy(descriptionField).asList(), "id",
				descriptionField);
	}

}
