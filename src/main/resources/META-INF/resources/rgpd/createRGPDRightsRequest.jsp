<%-- View of creatergpdrightsrequest: the session user files a rights request (type and optional comment). --%>
<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<h1><c:out value="${messages.title}"/></h1>
<p><c:out value="${messages.intro}"/></p>
<form id="createrequest" method="post" action="page?stage=creatergpdrightsrequest">
	<input type="hidden" name="_formsubmitted" value="createrequest">
	<p>
		<label for="formRequestType"><c:out value="${messages.requestType}"/></label><br>
		<select id="formRequestType" name="formRequestType">
			<option value=""><c:out value="${messages.choose}"/></option>
			<c:forEach var="type" items="${stage.types}">
				<option value="<c:out value='${type.id}'/>"${param.formRequestType == type.id ? ' selected' : ''}><c:out value="${type.description}"/></option>
			</c:forEach>
		</select>
		<c:if test="${not empty errors.errors.formrequesttype}">
			<span class="difParameterError"><c:out value="${errors.errors.formrequesttype}"/></span>
		</c:if>
	</p>
	<p>
		<label for="formBody"><c:out value="${messages.body}"/></label><br>
		<textarea id="formBody" name="formBody" rows="6" cols="70"><c:out value="${param.formBody}"/></textarea>
	</p>
	<button type="submit"><c:out value="${messages.submit}"/></button>
	<a href="page?stage=myrgpdrightsrequest"><c:out value="${messages.myRequests}"/></a>
</form>
