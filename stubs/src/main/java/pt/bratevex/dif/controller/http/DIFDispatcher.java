// Stand-in for the host framework (stubs/): the dispatcher servlet (page, ajax, doc, login, logout).

package pt.bratevex.dif.controller.http;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.annotation.Annotation;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONObject;

import net.bytebuddy.ByteBuddy;
import net.bytebuddy.description.modifier.Visibility;
import net.bytebuddy.dynamic.loading.ClassLoadingStrategy;
import net.bytebuddy.implementation.FieldAccessor;
import net.bytebuddy.matcher.ElementMatchers;
import pt.bratevex.dif.controller.interceptors.IDIFInterceptorAuthentication;
import pt.bratevex.dif.controller.interceptors.IDIFInterceptorBeforeDispatch;
import pt.bratevex.dif.controller.interceptors.IDIFInterpectorBeforeExecute;
import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.objects.DIFContext;
import pt.bratevex.dif.controller.objects.DIFRequest;
import pt.bratevex.dif.controller.objects.DIFSession;
import pt.bratevex.dif.controller.objects.DIFUserInSession;
import pt.bratevex.dif.controller.objects.RESTAction;
import pt.bratevex.dif.controller.security.managers.IIdentityManager;
import pt.bratevex.dif.dem.annotations.parameter.InjectParameterErrors;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.parameter.Rule;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAXSubmit;
import pt.bratevex.dif.dem.annotations.presentation.OnSubmit;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.Init;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.interfaces.IStageInstance;
import pt.bratevex.dif.dem.managers.IDEMManager;
import pt.bratevex.dif.dem.managers.IMessageManager;
import pt.bratevex.dif.dem.managers.impl.DEMManagerImpl;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrors;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.contributions.DocumentContributions;
import pt.bratevex.dif.startup.DIFSettings;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryEntry;
import pt.bratevex.dif.utils.extensions.document.IDocumentRepositoryManager;
import pt.bratevex.dif.utils.logging.DIFLogger;
import pt.bratevex.log.LogLevel;

/**
 * Conventions for the views, the form generator and the host script (dif.js):
 * <ul>
 * <li>{@code page?stage=ID&...}: a full page; {@code ajax?stage=ID&event=NAME&...}: an AJAX event (the HTTP method is
 * the REST action; a non-form body, e.g. JSON, is kept as {@link DIFRequest#getBody()}). Both read {@code _lang}.</li>
 * <li>A form submit MUST send the request parameter {@value #FORM_SUBMITTED} = the form id (the value of
 * {@code @OnSubmit}, {@code @OnAJAXSubmit} and {@code @Parameter(linkToForm)}). Only then are the constraints of the
 * parameters linked to that form checked and, in a page, the form's {@code @OnSubmit} method run. In AJAX mode an event
 * that names an {@code @OnAJAXSubmit} method also counts as the submit of that form.</li>
 * <li>Parameter names are the stage's field names, matched ignoring case. Boolean: "true" or "on" is true, absent is
 * false. File (DocumentRepositoryEntry): a multipart file part of that name (forms with files are multipart); else the
 * plain value is the id of an existing document; {@code NAME_delete=true} asks to delete it.</li>
 * <li>Request attributes of the {@code @View} JSP: {@code stage} (the IStageInstance), {@code messages} (stage
 * messages), {@code results} (stage results), {@code errors} (ParameterErrors), {@code parameters} (the values of the
 * stage's {@code @Parameter} fields by field name) and {@code difContributions}
 * (DocumentContributions; written at the end of the page).</li>
 * <li>An AJAX answer is the returned IJSONResponse's {@code toJSON(context)} ({@code {}} for null), with the parameter
 * errors, if any, under {@code errors} (parameter id -> message); an error answers
 * HTTP 4xx/500 with {@code {"success":false,"message":"..."}}.</li>
 * </ul>
 */
public class DIFDispatcher extends HttpServlet {

	/** An answer with an HTTP status (unknown stage, access refused...). */
	private static class HTTPError extends Exception {

		private static final long	serialVersionUID	= 1L;

		private final int			status;

		HTTPError(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	/** Request parameter naming the submitted form. */
	public static final String						FORM_SUBMITTED		= "_formsubmitted";

	private static final String						CONTEXT_FIELD		= "difStageContext";
	private static final String						HOME_STAGE			= "difhomestage";
	private static final String						ID_FIELD			= "difStageID";
	private static final Map<Class<?>, Class<?>>	INSTANCE_CLASSES	= new ConcurrentHashMap<Class<?>, Class<?>>();
	private static final String						LANGUAGE			= "difLanguage";
	private static final String						RESULT_MESSAGES		= "difResultMessages";
	private static final long						serialVersionUID	= 1L;

	/**
	 * The runtime subclass of a stage class that implements IStageInstance.
	 */
	private static Class<?> buildInstanceClass(Class<?> stageClass) {
		try {
			return new ByteBuddy().subclass(stageClass)
					.implement(IStageInstance.class)
					.defineField(ID_FIELD, String.class, Visibility.PUBLIC)
					.defineField(CONTEXT_FIELD, IDIFContext.class, Visibility.PUBLIC)
					.method(ElementMatchers.named("getID").and(ElementMatchers.takesArguments(0)))
					.intercept(FieldAccessor.ofField(ID_FIELD))
					.method(ElementMatchers.named("getContext").and(ElementMatchers.takesArguments(0)))
					.intercept(FieldAccessor.ofField(CONTEXT_FIELD))
					.make()
					.load(stageClass.getClassLoader(), ClassLoadingStrategy.UsingLookup.of(MethodHandles.privateLookupIn(stageClass, MethodHandles.lookup())))
					.getLoaded();
		}
		catch (IllegalAccessException e) {
			throw new IllegalStateException("Cannot build the instance class of " + stageClass.getName(), e);
		}
	}

	/**
	 * @return the methods of the class and its superclasses with the annotation (an annotated override once)
	 */
	private static List<Method> getAnnotatedMethods(Class<?> type, Class<? extends Annotation> annotation) {
		List<Method> methods = new ArrayList<Method>();
		Set<String> seen = new HashSet<String>();
		for (Class<?> current = type; current != null && current != Object.class; current = current.getSuperclass()) {
			for (Method method : current.getDeclaredMethods()) {
				if (method.isAnnotationPresent(annotation) && seen.add(method.getName() + Arrays.toString(method.getParameterTypes()))) {
					methods.add(method);
				}
			}
		}
		return methods;
	}

	/**
	 * @return the field of the class or its superclasses whose name equals the name ignoring case, or null
	 */
	private static Field getField(Class<?> type, String name) {
		for (Class<?> current = type; current != null && current != Object.class; current = current.getSuperclass()) {
			for (Field field : current.getDeclaredFields()) {
				if (field.getName().equalsIgnoreCase(name)) {
					field.setAccessible(true);
					return field;
				}
			}
		}
		return null;
	}

	/**
	 * Runs the method; an exception it throws is thrown as is.
	 */
	private static Object invoke(Object instance, Method method) throws Exception {
		try {
			method.setAccessible(true);
			return method.invoke(instance);
		}
		catch (InvocationTargetException e) {
			if (e.getCause() instanceof Error) {
				throw (Error) e.getCause();
			}
			throw (Exception) e.getCause();
		}
	}

	private static DIFIoCRegistry registry() {
		return DIFIoCRegistry.getRegistry();
	}

	private static String toStringOrNull(Object value) {
		return value == null || value.toString().trim().isEmpty() ? null : value.toString();
	}

	/**
	 * Checks a parameter's "required" and "maxsize=N" constraints.
	 */
	private void checkConstraints(String id, Parameter parameter, Object value, String text, ParameterErrors errors) {
		for (String constraint : parameter.constraints().split(",")) {
			constraint = constraint.trim().toLowerCase();
			if ("required".equals(constraint) && value == null) {
				errors.addError(id, "This field is required");
			}
			else if (constraint.startsWith("maxsize=") && text != null && text.length() > Integer.parseInt(constraint.substring(8))) {
				errors.addError(id, "At most " + constraint.substring(8) + " characters");
			}
		}
	}

	/**
	 * Builds the context of a request: parameters, REST action, body, session, language and stage.
	 */
	private DIFContext createContext(HttpServletRequest req, DIFSession session, boolean ajaxMode) throws IOException {
		String contentType = Objects.toString(req.getContentType(), "").toLowerCase();
		String body = null;
		if (!"GET".equals(req.getMethod()) && !contentType.startsWith("multipart/") && !contentType.startsWith("application/x-www-form-urlencoded")) {
			body = toStringOrNull(IOUtils.toString(req.getInputStream(), StandardCharsets.UTF_8));
		}
		RESTAction restAction = RESTAction.GET;
		for (RESTAction action : RESTAction.values()) {
			if (action.name().equalsIgnoreCase(req.getMethod())) {
				restAction = action;
			}
		}
		DIFRequest request = new DIFRequest(req.getParameterMap(), restAction, body, ajaxMode);
		if (toStringOrNull(req.getParameter("_lang")) != null) {
			session.addAttribute(LANGUAGE, req.getParameter("_lang"));
		}
		String language = Objects.toString(session.getAttribute(LANGUAGE), DIFSettings.get("default.language", "en"));
		String stage = Objects.toString(toStringOrNull(req.getParameter("stage")), HOME_STAGE);
		return new DIFContext(request, session, stage.toLowerCase(), language);
	}

	/**
	 * {@code doc?docID=N}: a document the session was authorised for.
	 */
	private void doc(HttpServletRequest req, HttpServletResponse resp, DIFSession session) throws Exception {
		Long docID = null;
		try {
			docID = Long.valueOf(req.getParameter("docID"));
		}
		catch (NumberFormatException e) {
			resp.sendError(HttpServletResponse.SC_BAD_REQUEST, "Bad docID");
			return;
		}
		Object authorized = session.getAttribute("difAuthorizedDocuments");
		if (!(authorized instanceof Set) || !((Set<?>) authorized).contains(docID)) {
			resp.sendError(HttpServletResponse.SC_FORBIDDEN, "Document not authorised for this session");
			return;
		}
		DocumentRepositoryEntry document = registry().getImplementation(IDocumentRepositoryManager.class).getDocument(docID);
		if (document == null || document.getBytes() == null) {
			resp.sendError(HttpServletResponse.SC_NOT_FOUND, "No such document");
			return;
		}
		String fileName = Objects.toString(document.getFileName(), Objects.toString(document.getName(), "document")).replaceAll("[\"\\\\\\r\\n]", "_");
		resp.setContentType(Objects.toString(document.getMimeType(), "application/octet-stream"));
		resp.setHeader("Content-Disposition", "attachment; filename=\"" + fileName + "\"");
		resp.getOutputStream().write(document.getBytes());
	}

	/**
	 * Answers an error: a JSON failure in AJAX mode, else the error stage.
	 */
	private void error(HttpServletRequest req, HttpServletResponse resp, DIFContext context, Exception e) throws IOException {
		int status = e instanceof HTTPError ? ((HTTPError) e).status : HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
		String message = e instanceof HTTPError ? e.getMessage() : "Error: " + e;
		if (!(e instanceof HTTPError)) {
			DIFLogger.getLogger().log(LogLevel.ERROR, "Error in stage " + context.getStage(), e);
		}
		if (resp.isCommitted()) {
			return;
		}
		resp.resetBuffer();
		resp.setStatus(status);
		if (context.getRequest().isAjaxMode()) {
			resp.setContentType("application/json;charset=UTF-8");
			resp.getWriter().write(new JSONObject().put("success", false).put("message", message).toString());
			return;
		}
		String errorStageID = HTTPControllerConfiguration.getInstance().getDynamicErrorStageID();
		DIFContext errorContext = new DIFContext(context.getRequest(), context.getSession(), errorStageID, context.getLanguage());
		errorContext.addStageResult("errorStatus", status);
		errorContext.addStageResult("errorMessage", message);
		try {
			DEMManagerImpl.Stage errorStage = getDEMManager().getStage(errorStageID);
			render(req, resp, errorContext, errorStage, prepare(req, errorContext, errorStage, null));
		}
		catch (Exception e2) {
			resp.sendError(status, message);
		}
	}

	/**
	 * Runs the stage's @Execute methods.
	 */
	private void execute(DEMManagerImpl.Stage stage, Object instance) throws Exception {
		for (Method method : getAnnotatedMethods(stage.getEntityClass(), Execute.class)) {
			invoke(instance, method);
		}
	}

	/**
	 * The stage of the context, if the session may open it.
	 */
	private DEMManagerImpl.Stage getAllowedStage(DIFContext context) throws HTTPError {
		DEMManagerImpl.Stage stage = getDEMManager().getStage(context.getStage());
		if (stage == null) {
			throw new HTTPError(HttpServletResponse.SC_NOT_FOUND, "Unknown stage: " + context.getStage());
		}
		if (stage.isAuthorize()) {
			DIFUserInSession user = context.getSession().getUser();
			if (user == null) {
				throw new HTTPError(HttpServletResponse.SC_FORBIDDEN, "Please log in to open " + stage.getID());
			}
			List<String> groups = stage.getService() == null ? Collections.<String> emptyList() : Arrays.asList(stage.getService().getAccessGroups());
			if (!groups.isEmpty() && Collections.disjoint(groups, user.getGroupIDs())) {
				throw new HTTPError(HttpServletResponse.SC_FORBIDDEN, "Access denied to " + stage.getID() + ": only for " + groups);
			}
		}
		return stage;
	}

	private DEMManagerImpl getDEMManager() {
		return (DEMManagerImpl) registry().getImplementation(IDEMManager.class);
	}

	/**
	 * {@code ajax?stage=ID&event=NAME}: injection, @Init, @Execute (a redirect is ignored), then the event method.
	 */
	private void ajax(HttpServletRequest req, HttpServletResponse resp, DIFContext context) throws Exception {
		DEMManagerImpl.Stage stage = getAllowedStage(context);
		String event = Objects.toString(req.getParameter("event"), "");
		Method handler = null;
		String form = toStringOrNull(context.getRequest().getParameter(FORM_SUBMITTED));
		for (Method method : getAnnotatedMethods(stage.getEntityClass(), OnAJAXSubmit.class)) {
			if (method.getAnnotation(OnAJAXSubmit.class).value().equalsIgnoreCase(event)) {
				handler = method;
				form = Objects.toString(form, method.getAnnotation(OnAJAXSubmit.class).value());
			}
		}
		for (Method method : getAnnotatedMethods(stage.getEntityClass(), OnAJAX.class)) {
			if (method.getAnnotation(OnAJAX.class).value().equalsIgnoreCase(event)) {
				handler = method;
			}
		}
		if (handler == null) {
			throw new HTTPError(HttpServletResponse.SC_NOT_FOUND, "Stage " + stage.getID() + " has no AJAX event " + event);
		}
		Object instance = prepare(req, context, stage, form);
		execute(stage, instance);
		context.redirectTo(null);
		IJSONResponse response = (IJSONResponse) invoke(instance, handler);
		resp.setContentType("application/json;charset=UTF-8");
		String answer = response == null ? "{}" : response.toJSON(context);
		ParameterErrors errors = (ParameterErrors) req.getAttribute("errors");
		// A combo answers a list: only an object answer carries the errors
		if (errors.hasErrors() && answer.trim().startsWith("{")) {
			answer = new JSONObject(answer).put("errors", errors.getErrors()).toString();
		}
		resp.getWriter().write(answer);
	}

	/**
	 * {@code login?user=U}: logs the user in on a new, empty session, calls every IDIFInterceptorAuthentication.doAfterLogin, goes home.
	 */
	private void login(HttpServletRequest req, HttpServletResponse resp, DIFContext context) throws Exception {
		String userID = toStringOrNull(req.getParameter("user"));
		DIFUserInSession user = userID == null ? null : DIFUserInSession.load(registry().getImplementation(IIdentityManager.class), userID);
		if (user == null) {
			throw new HTTPError(HttpServletResponse.SC_FORBIDDEN, "Unknown user: " + userID);
		}
		// A login starts a new, empty session: nothing of the previous user's carries over
		req.getSession().invalidate();
		DIFContext loginContext = new DIFContext(context.getRequest(), new DIFSession(req.getSession(true)), context.getStage(), context.getLanguage());
		((DIFSession) loginContext.getSession()).setUser(user);
		for (IDIFInterceptorAuthentication interceptor : registry().getImplementations(IDIFInterceptorAuthentication.class)) {
			interceptor.doAfterLogin(loginContext);
		}
		resp.sendRedirect("page?stage=" + HOME_STAGE);
	}

	/**
	 * {@code page?stage=ID}: before-dispatch interceptors, access, injection, @Init, before-execute interceptors, the
	 * submitted form's @OnSubmit, @Execute; then a redirect or the page.
	 */
	private void page(HttpServletRequest req, HttpServletResponse resp, DIFContext context) throws Exception {
		for (IDIFInterceptorBeforeDispatch interceptor : registry().getImplementations(IDIFInterceptorBeforeDispatch.class)) {
			interceptor.executeLogic(context);
		}
		DEMManagerImpl.Stage stage = getAllowedStage(context);
		String form = toStringOrNull(context.getRequest().getParameter(FORM_SUBMITTED));
		Object instance = prepare(req, context, stage, form);
		for (IDIFInterpectorBeforeExecute interceptor : registry().getImplementations(IDIFInterpectorBeforeExecute.class)) {
			interceptor.executeLogic(context);
		}
		if (context.getRedirectTo() == null && form != null) {
			for (Method method : getAnnotatedMethods(stage.getEntityClass(), OnSubmit.class)) {
				if (method.getAnnotation(OnSubmit.class).value().equalsIgnoreCase(form)) {
					invoke(instance, method);
				}
			}
		}
		if (context.getRedirectTo() == null) {
			execute(stage, instance);
		}
		Object redirectURL = context.getRequest().getParameter("redirectToUrl");
		if (context.getRedirectTo() != null || (redirectURL instanceof String && !redirectURL.equals(req.getParameter("redirectToUrl")))) {
			@SuppressWarnings("unchecked")
			List<Map<String, String>> kept = (List<Map<String, String>>) context.getSession().getAttribute(RESULT_MESSAGES);
			List<Map<String, String>> messages = kept == null ? new ArrayList<Map<String, String>>() : kept;
			messages.addAll(context.getResultMessages());
			context.getSession().addAttribute(RESULT_MESSAGES, messages);
			resp.sendRedirect(context.getRedirectTo() != null ? "page?stage=" + URLEncoder.encode(context.getRedirectTo(), "UTF-8") : (String) redirectURL);
			return;
		}
		render(req, resp, context, stage, instance);
	}

	/**
	 * Creates the stage instance, injects it, binds its parameters and runs its @Init methods. Sets the request
	 * attributes of the view.
	 */
	private Object prepare(HttpServletRequest req, DIFContext context, DEMManagerImpl.Stage stage, String form) throws Exception {
		Class<?> instanceClass = INSTANCE_CLASSES.computeIfAbsent(stage.getEntityClass(), DIFDispatcher::buildInstanceClass);
		Object instance = instanceClass.getDeclaredConstructor().newInstance();
		instanceClass.getField(ID_FIELD).set(instance, stage.getID());
		instanceClass.getField(CONTEXT_FIELD).set(instance, context);
		context.setStageInstance((IStageInstance) instance);
		Map<String, String> messages = registry().getImplementation(IMessageManager.class).getStageMessages(stage, context.getLanguage());
		ParameterErrors errors = new ParameterErrors();
		registry().injectMembers(instance);

		List<Field> rules = new ArrayList<Field>();
		for (Class<?> current = stage.getEntityClass(); current != null && current != Object.class; current = current.getSuperclass()) {
			for (Field field : current.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) {
					continue;
				}
				field.setAccessible(true);
				if (field.isAnnotationPresent(Context.class)) {
					field.set(instance, context);
				}
				else if (field.isAnnotationPresent(InjectMessages.class)) {
					field.set(instance, messages);
				}
				else if (field.isAnnotationPresent(InjectParameterErrors.class)) {
					field.set(instance, errors);
				}
				else if (field.isAnnotationPresent(Parameter.class)) {
					field.set(instance, readParameter(req, context, field, form, errors));
					if (field.isAnnotationPresent(Rule.class)) {
						rules.add(field);
					}
				}
			}
		}
		for (Field field : rules) {
			Rule rule = field.getAnnotation(Rule.class);
			Object value = field.get(instance);
			if ("dependent".equals(rule.ruleId()) && field.getAnnotation(Parameter.class).linkToForm().equalsIgnoreCase(Objects.toString(form, ""))
					&& value != null && !Boolean.FALSE.equals(value)) {
				for (String dependent : rule.parameters()) {
					Field dependentField = getField(stage.getEntityClass(), dependent);
					if (dependentField == null || dependentField.get(instance) == null) {
						errors.addError(field.getName(), "Needs a value for " + dependent);
					}
				}
			}
		}
		req.setAttribute("stage", instance);
		req.setAttribute("messages", messages);
		req.setAttribute("results", context.getStageResults());
		req.setAttribute("errors", errors);
		for (Method method : getAnnotatedMethods(stage.getEntityClass(), Init.class)) {
			invoke(instance, method);
		}
		return instance;
	}

	/**
	 * The value of a @Parameter field from the request; constraints are checked when its form is the submitted one.
	 */
	private Object readParameter(HttpServletRequest req, DIFContext context, Field field, String form, ParameterErrors errors) throws Exception {
		Parameter parameter = field.getAnnotation(Parameter.class);
		String id = field.getName().toLowerCase();
		Object raw = context.getRequest().getParameter(id);
		if (raw != null && !(raw instanceof String)) {
			return field.getType().isInstance(raw) ? raw : null;
		}
		String text = toStringOrNull(raw);
		if (text == null && !parameter.defaultValue().isEmpty()) {
			text = parameter.defaultValue();
		}
		Object value = null;
		if (field.getType() == DocumentRepositoryEntry.class) {
			value = readDocument(req, context, id, text, errors);
		}
		else if (field.getType() == Boolean.class || field.getType() == boolean.class) {
			value = "true".equalsIgnoreCase(text) || "on".equalsIgnoreCase(text);
		}
		else if (field.getType() == Long.class && text != null) {
			try {
				value = Long.valueOf(text.trim());
			}
			catch (NumberFormatException e) {
				errors.addError(id, "Not a number: " + text);
			}
		}
		else if (field.getType().isAssignableFrom(String.class)) {
			value = text;
		}
		if (!parameter.linkToForm().isEmpty() && parameter.linkToForm().equalsIgnoreCase(form)) {
			checkConstraints(id, parameter, value, text, errors);
		}
		return value;
	}

	/**
	 * A file parameter: the uploaded part, else the existing document whose id is the plain value.
	 */
	private DocumentRepositoryEntry readDocument(HttpServletRequest req, DIFContext context, String id, String text, ParameterErrors errors)
			throws Exception {
		DocumentRepositoryEntry document = null;
		if (Objects.toString(req.getContentType(), "").toLowerCase().startsWith("multipart/")) {
			for (Part part : req.getParts()) {
				if (part.getName().equalsIgnoreCase(id) && toStringOrNull(part.getSubmittedFileName()) != null && part.getSize() > 0) {
					String fileName = part.getSubmittedFileName().replaceAll(".*[/\\\\]", "");
					document = new DocumentRepositoryEntry();
					document.setFileName(fileName);
					document.setName(fileName);
					document.setMimeType(part.getContentType());
					document.setBytes(IOUtils.toByteArray(part.getInputStream()));
					document.setCreationDate(new Date());
				}
			}
		}
		if (document == null && text != null) {
			try {
				document = registry().getImplementation(IDocumentRepositoryManager.class).getDocument(Long.valueOf(text.trim()));
			}
			catch (NumberFormatException e) {
				errors.addError(id, "Not a document id: " + text);
			}
		}
		if (document != null && "true".equalsIgnoreCase(Objects.toString(context.getRequest().getParameter(id + "_delete"), ""))) {
			document.setDeleteRequested(true);
		}
		return document;
	}

	/**
	 * Writes the page frame: result messages (also those kept over a redirect), the host script, the stage's view and
	 * the JavaScript contributions.
	 */
	private void render(HttpServletRequest req, HttpServletResponse resp, DIFContext context, DEMManagerImpl.Stage stage, Object instance)
			throws IOException {
		@SuppressWarnings("unchecked")
		List<Map<String, String>> kept = (List<Map<String, String>>) context.getSession().getAttribute(RESULT_MESSAGES);
		List<Map<String, String>> messages = kept == null ? new ArrayList<Map<String, String>>() : kept;
		context.getSession().addAttribute(RESULT_MESSAGES, null);
		messages.addAll(context.getResultMessages());
		if (req.getAttribute(DocumentContributions.REQUEST_ATTRIBUTE) == null) {
			req.setAttribute(DocumentContributions.REQUEST_ATTRIBUTE, new DocumentContributions());
		}

		resp.setContentType("text/html;charset=UTF-8");
		PrintWriter out = resp.getWriter();
		out.println("<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"UTF-8\">");
		out.println("<title>" + StringEscapeUtils.escapeHtml(DIFSettings.get("application.name", "DIF") + " - " + stage.getName()) + "</title>");
		out.println("<script src=\"dif/dif.js\"></script>\n</head>\n<body>");
		for (Map<String, String> message : messages) {
			out.println("<div class=\"difResultMessage difResultMessage-" + StringEscapeUtils.escapeHtml(message.get("type")) + "\"><b>"
					+ Objects.toString(message.get("title"), "") + "</b><div>" + Objects.toString(message.get("body"), "") + "</div></div>");
		}
		if (stage.getView() != null) {
			try {
				Map<String, Object> parameters = new HashMap<String, Object>();
				for (Class<?> current = stage.getEntityClass(); current != Object.class; current = current.getSuperclass()) {
					for (Field field : current.getDeclaredFields()) {
						if (field.isAnnotationPresent(Parameter.class)) {
							field.setAccessible(true);
							parameters.putIfAbsent(field.getName(), field.get(instance));
						}
					}
				}
				req.setAttribute("parameters", parameters);
				req.getRequestDispatcher("/" + stage.getView()).include(req, resp);
			}
			catch (ServletException | IOException | IllegalAccessException e) {
				DIFLogger.getLogger().log(LogLevel.ERROR, "Error in the view of stage " + stage.getID(), e);
				out.println("<div class=\"difViewError\">Error in the view " + StringEscapeUtils.escapeHtml(stage.getView()) + ": "
						+ StringEscapeUtils.escapeHtml(String.valueOf(e.getMessage())) + "</div>");
			}
		}
		out.println(((DocumentContributions) req.getAttribute(DocumentContributions.REQUEST_ATTRIBUTE)).toHTML());
		out.println("</body>\n</html>");
	}

	@Override
	protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		DIFSession session = new DIFSession(req.getSession(true));
		String path = req.getServletPath();
		if ("/logout".equals(path)) {
			req.getSession().invalidate();
			resp.sendRedirect("page?stage=" + HOME_STAGE);
			return;
		}
		DIFContext context = createContext(req, session, "/ajax".equals(path));
		try {
			if ("/page".equals(path)) {
				page(req, resp, context);
			}
			else if ("/ajax".equals(path)) {
				ajax(req, resp, context);
			}
			else if ("/login".equals(path)) {
				login(req, resp, context);
			}
			else if ("/doc".equals(path)) {
				doc(req, resp, session);
			}
		}
		catch (Exception e) {
			error(req, resp, context, e);
		}
	}
}
