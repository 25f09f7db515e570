// Stand-in for the host framework (stubs/): a grid over a dataset: listing (GET) and REST actions on its records.
package pt.bratevex.dif.presentation.views.jsp.objects.ajax;

import java.beans.Introspector;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.objects.DIFContext;
import pt.bratevex.dif.controller.objects.RESTAction;
import pt.bratevex.dif.dem.interfaces.IStageInstance;
import pt.bratevex.dif.model.dataset.ConditionOperator;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterSet;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.model.dataset.Sort;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.restfull.RESTfullResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.contributions.DocumentContributions;
import pt.bratevex.dif.presentation.views.jsp.taglibs.DIFTagExecutionContext;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractActionCalcField;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.utils.common.BeanUtils;
import pt.bratevex.utils.common.StringUtils;

/**
 * A grid over a dataset, restricted by the stage's filters, filter sets and sorts.
 * <ul>
 * <li>GET answers <code>{"success", "total", "rows": [row], "js"}</code>: each row has "id", the listed fields (all
 * simple bean attributes when none are listed) and the calculated fields (a calculated field wins over a field of the
 * same name); "js" is the JavaScript of the action columns' contributions. With the get flag and an "id" request
 * parameter, GET answers that record only.</li>
 * <li>POST / PUT / DELETE (the HTTP method) answer <code>{"success", "message", "data": row}</code>: the action response
 * the stage set, else the grid inserts, updates or deletes the record ("id" of the JSON body) if setHandleRESTActions
 * allows it, taking from the body only the listed attributes.</li>
 * </ul>
 * Dates are written "yyyy-MM-dd HH:mm:ss", the form a body gives them back in.
 */
public class JSONResponseDataSetGrid<T> implements IJSONResponse {

	/**
	 * A filter set of the grid: conditions combined by its operator, added to each query of the grid.
	 */
	public static class FilterSetDefinition {

		/** Conditions: attribute, value, like (else equals) **/
		private List<Object[]> conditions = new ArrayList<Object[]>();

		/** The operator **/
		private ConditionOperator operator;

		FilterSetDefinition(ConditionOperator operator) {
			this.operator = operator;
		}

		public FilterSetDefinition equals(String attribute, String value) {
			conditions.add(new Object[] {attribute, value, false});
			return this;
		}

		public FilterSetDefinition like(String attribute, String value) {
			conditions.add(new Object[] {attribute, value, true});
			return this;
		}

		/**
		 * Adds the set to a query.
		 */
		void addTo(Query<?> query) {
			FilterSet filterSet = query.addFilterSet(operator);
			for (Object[] condition: conditions)
				if ((Boolean) condition[2])
					filterSet.like((String) condition[0], (String) condition[1]);
				else
					filterSet.equals((String) condition[0], (String) condition[1]);
		}

	}

	/**
	 * Re-reads records of the grid.
	 */
	public class RESTfulExecutor {

		/**
		 * @param id the record ID
		 * @return the record, if the grid's filters let it through
		 */
		public RESTfullResponse get(String id) {
			try {
				T record = find(id);
				return new RESTfullResponse(record != null, record);
			}
			catch (DataSetException e) {
				return new RESTfullResponse(e.getMessage(), false, null);
			}
		}

	}

	/** The answer the stage set for the REST action (or null) **/
	private RESTfullResponse actionResponse;

	/** Attributes of the JSON body, read once **/
	private Map<String, String> beanAttributes;

	/** Calculated fields by column ID **/
	private Map<String, AbstractCalcField> calcFields = new LinkedHashMap<String, AbstractCalcField>();

	/** The dataset **/
	private IDataSet<T> dataSet;

	/** Sorts used after the mandatory ones **/
	private List<Sort> defaultSorts = new ArrayList<Sort>();

	/** Listed fields (empty: all) **/
	private List<String> fields;

	/** Filter sets **/
	private List<FilterSetDefinition> filterSets = new ArrayList<FilterSetDefinition>();

	/** Filters **/
	private List<Filter> filters = new ArrayList<Filter>();

	/** REST actions the grid handles itself **/
	private boolean handleDelete, handleGet, handlePost, handlePut;

	/** Sorts always used first **/
	private List<Sort> mandatorySorts = new ArrayList<Sort>();

	/** Attributes taken from a REST body (null: all) **/
	private List<String> restFields;

	public JSONResponseDataSetGrid(IDataSet<T> dataSet, String... fields) {
		this.dataSet = dataSet;
		this.fields = Arrays.asList(fields);
	}

	public void addCalculatedField(String columnID, AbstractCalcField calcField) {
		calcFields.put(columnID, calcField);
	}

	public void addDefaultSort(Sort sort) {
		defaultSorts.add(sort);
	}

	public void addFilter(Filter filter) {
		filters.add(filter);
	}

	/**
	 * @param operator how the conditions of the set combine
	 * @return the set, to add conditions to
	 */
	public FilterSetDefinition addFilterSet(ConditionOperator operator) {
		FilterSetDefinition filterSet = new FilterSetDefinition(operator);
		filterSets.add(filterSet);
		return filterSet;
	}

	/**
	 * Accepted: records are read whole, associations included.
	 */
	public void addJoin(Object relation, JoinType joinType) {}

	public void addMandatorySort(Sort sort) {
		mandatorySorts.add(sort);
	}

	/**
	 * @param context the context
	 * @return the attributes of the request's JSON body; the same mutable map on each call
	 */
	public Map<String, String> getBeanAttributesFromJSONRequestBody(IDIFContext context) {
		if (beanAttributes == null) {
			beanAttributes = new HashMap<String, String>();
			String body = context.getRequest().getBody();
			if (StringUtils.isNotBlank(body) && body.trim().startsWith("{")) {
				JSONObject json = new JSONObject(body);
				for (String key: json.keySet())
					beanAttributes.put(key, json.isNull(key) ? null : json.get(key).toString());
			}
		}
		return beanAttributes;
	}

	public RESTfulExecutor getRESTfulExecutor() {
		return new RESTfulExecutor();
	}

	public void setActionResponse(RESTfullResponse actionResponse) {
		this.actionResponse = actionResponse;
	}

	/**
	 * @param get the grid reads one record (GET with an "id" parameter)
	 * @param post the grid inserts
	 * @param put the grid updates
	 * @param delete the grid deletes
	 * @param fieldList comma list of the attributes taken from the body (null: all)
	 */
	public void setHandleRESTActions(boolean get, boolean post, boolean put, boolean delete, String fieldList) {
		handleGet = get;
		handlePost = post;
		handlePut = put;
		handleDelete = delete;
		restFields = fieldList == null ? null : Arrays.asList(fieldList.replace(" ", "").split(","));
	}

	@Override
	public String toJSON(IDIFContext context) throws Exception {
		RESTAction action = context.getRequest().getRestAction();
		if (action == RESTAction.POST || action == RESTAction.PUT || action == RESTAction.DELETE)
			return toJSON(actionResponse != null ? actionResponse : doRESTAction(context, action));

		Object id = context.getRequest().getParameter("id");
		if (handleGet && id != null && StringUtils.isNotBlank(id.toString()))
			return toJSON(getRESTfulExecutor().get(id.toString()));

		Query<T> query = buildQuery();
		for (Sort sort: mandatorySorts)
			query.addSort(sort);
		for (Sort sort: defaultSorts)
			query.addSort(sort);
		JSONArray rows = new JSONArray();
		for (T record: query.asList())
			rows.put(toRow(record));
		return new JSONObject().put("success", true).put("total", rows.length()).put("rows", rows).put("js", getContributions(context)).toString();
	}

	/**
	 * @return the query with the grid's filters and filter sets
	 */
	private Query<T> buildQuery() {
		Query<T> query = dataSet.query();
		for (Filter filter: filters)
			query.addFilter(filter);
		for (FilterSetDefinition filterSet: filterSets)
			filterSet.addTo(query);
		return query;
	}

	/**
	 * Runs a REST action the stage left to the grid.
	 */
	private RESTfullResponse doRESTAction(IDIFContext context, RESTAction action) throws Exception {
		Map<String, String> attributes = getBeanAttributesFromJSONRequestBody(context);
		if (action == RESTAction.POST && handlePost) {
			T record = dataSet.newBean();
			setAttributes(record, attributes);
			return new RESTfullResponse(true, dataSet.insert(record));
		}
		if (!(action == RESTAction.PUT ? handlePut : handleDelete))
			return new RESTfullResponse("Action not allowed", false, null);
		T record = find(attributes.get("id"));
		if (record == null)
			return new RESTfullResponse("Record not found", false, null);
		if (action == RESTAction.DELETE) {
			dataSet.delete(attributes.get("id"));
			return new RESTfullResponse(true, null);
		}
		setAttributes(record, attributes);
		return new RESTfullResponse(true, dataSet.update(record));
	}

	/**
	 * @return the record with the ID, if the grid's filters let it through
	 */
	private T find(String id) throws DataSetException {
		return StringUtils.isBlank(id) ? null : buildQuery().equals("id", id).singleValue();
	}

	/**
	 * @return the JavaScript contributions of the action columns (each column instance once)
	 */
	private String getContributions(IDIFContext context) throws Exception {
		IStageInstance stage = context instanceof DIFContext ? ((DIFContext) context).getStageInstance() : null;
		DIFTagExecutionContext tag = new DIFTagExecutionContext(context.getStage(), stage);
		Map<AbstractCalcField, Boolean> done = new IdentityHashMap<AbstractCalcField, Boolean>();
		DocumentContributions contributions = tag.getContributions();
		for (Map.Entry<String, AbstractCalcField> entry: calcFields.entrySet())
			if (entry.getValue() instanceof AbstractActionCalcField && done.put(entry.getValue(), true) == null)
				contributions.addContributions(((AbstractActionCalcField) entry.getValue()).getContributions(tag, entry.getKey()));
		return contributions.toJavaScript();
	}

	/**
	 * Sets the record's attributes from the body (only the REST fields, when given; never "id").
	 */
	private void setAttributes(T record, Map<String, String> attributes) {
		for (Map.Entry<String, String> entry: attributes.entrySet())
			if (!"id".equals(entry.getKey()) && (restFields == null || restFields.contains(entry.getKey())))
				BeanUtils.setAttribute(record, entry.getKey(), entry.getValue());
	}

	/**
	 * @return the answer of a REST action
	 */
	private String toJSON(RESTfullResponse response) {
		return new JSONObject().put("success", response.isSuccess()).put("message", response.getMessage() == null ? JSONObject.NULL : response.getMessage())
				.put("data", response.getData() == null ? JSONObject.NULL : toRow(response.getData())).toString();
	}

	/**
	 * @return the row of a record: "id", the listed (or all simple) attributes, then the calculated fields
	 */
	private JSONObject toRow(Object record) {
		Map<String, Object> values = new LinkedHashMap<String, Object>();
		if (fields.isEmpty())
			for (Method getter: record.getClass().getMethods()) {
				String name = getter.getName();
				int prefix = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0;
				Class<?> type = getter.getReturnType();
				if (prefix > 0 && name.length() > prefix && getter.getParameterCount() == 0 && !"getClass".equals(name)
						&& (type.isPrimitive() || type == String.class || Number.class.isAssignableFrom(type) || type == Boolean.class
								|| Date.class.isAssignableFrom(type)))
					values.put(Introspector.decapitalize(name.substring(prefix)), AbstractCalcField.readAttribute(record, name.substring(prefix)));
			}
		values.put("id", AbstractCalcField.readAttribute(record, "id"));
		for (String field: fields)
			values.put(field, AbstractCalcField.readAttribute(record, field));

		JSONObject row = new JSONObject();
		for (Map.Entry<String, Object> entry: values.entrySet())
			row.put(entry.getKey(), toJSONValue(entry.getValue()));
		for (Map.Entry<String, AbstractCalcField> entry: calcFields.entrySet()) {
			String value;
			try {
				value = entry.getValue().getValue(record, entry.getKey());
			}
			catch (RuntimeException e) {
				value = null;
			}
			row.put(entry.getKey(), value == null ? JSONObject.NULL : value);
		}
		return row;
	}

	/**
	 * @return a JSON value: numbers and booleans as they are, dates formatted, others as text
	 */
	private static Object toJSONValue(Object value) {
		if (value == null)
			return JSONObject.NULL;
		if (value instanceof Date)
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
		return value instanceof Number || value instanceof Boolean ? value : value.toString();
	}

}
