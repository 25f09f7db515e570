// Stand-in for the host framework (stubs/): the options of a combo, from a list of beans.
package pt.bratevex.dif.presentation.views.jsp.objects.ajax;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;

/**
 * Answer <code>[{"id", "text"}]</code>, one item per record.
 */
public class JSONResponseComboBox implements IJSONResponse {

	/** Path of the description **/
	private String descriptionPath;

	/** Path of the ID **/
	private String idPath;

	/** The records **/
	private List<?> records = new ArrayList<Object>();

	/**
	 * @param records the beans
	 * @param idPath the attribute path of the value, e.g. "user.ID"
	 * @param descriptionPath the attribute path of the text, e.g. "user.name"
	 */
	public void setRecords(List<?> records, String idPath, String descriptionPath) {
		this.records = records;
		this.idPath = idPath;
		this.descriptionPath = descriptionPath;
	}

	@Override
	public String toJSON(IDIFContext context) {
		return toJSON(records, idPath, descriptionPath);
	}

	/**
	 * @return the [{"id", "text"}] list of the records
	 */
	static String toJSON(Iterable<?> records, String idPath, String descriptionPath) {
		JSONArray options = new JSONArray();
		for (Object record: records) {
			Object id = AbstractCalcField.readAttribute(record, idPath);
			Object text = AbstractCalcField.readAttribute(record, descriptionPath);
			options.put(new JSONObject().put("id", id == null ? "" : id.toString()).put("text", text == null ? "" : text.toString()));
		}
		return options.toString();
	}

}
