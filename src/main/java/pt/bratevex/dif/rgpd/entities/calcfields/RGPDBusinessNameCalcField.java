/*
 * Shows in a grid column the business name that RGPDManager returns for the business user ID read
 * from each record. The ID is read at the attribute path given at construction, and that same path
 * is the column's order-by field.
 */
package pt.bratevex.dif.rgpd.entities.calcfields;

import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.dif.rgpd.api.RGPDManager;
import pt.bratevex.dif.rgpd.api.exceptions.RGPDException;
import pt.bratevex.utils.common.IBeanAttributes;

public class RGPDBusinessNameCalcField extends AbstractCalcField {

	private String columnIDPath;

	public RGPDBusinessNameCalcField(String columnIDPath) {

		super();
		this.columnIDPath = columnIDPath;
	}

	@Override
	public String getOrderByField() {

		return this.columnIDPath;
	}

	@Override
	public String getValue(Object record, String calcFieldID) {

		IBeanAttributes bean = (IBeanAttributes) record;
		// On a DataSetException or an RGPDException the stack trace is printed and the cell gets
		// null.
		try {
			return RGPDManager.getInstance().getAppSpecificBusinessNameForBusinessUserID(bean.getAttributeAsString(this.columnIDPath));
		} catch (DataSetException e) {
			e.printStackTrace();
		} catch (RGPDException e) {
			e.printStackTrace();
		}
		return null;
	}
}
