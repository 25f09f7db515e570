<%-- View of the example's consent stage: the consent, its detail (contact channel) and the accept / decline buttons. --%>
<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<h1><c:out value="${stage.consent.title}"/></h1>
<p id="consentDescription"><c:out value="${stage.consent.description}"/></p>
<p id="consentState"><c:out value="${messages.state}"/>:
	<c:out value="${stage.userDataConsent == null ? messages['state.none'] : messages['state.'.concat(stage.userDataConsent.state)]}"/></p>
<form id="consent" action="page?stage=<c:out value='${stage.ID}'/>" method="post">
	<input type="hidden" name="_formsubmitted" value="consent"/>
	<input type="hidden" name="consentID" value="<c:out value='${stage.consent.id}'/>"/>
	<input type="hidden" name="returnStage" value="<c:out value='${param.returnStage}'/>"/>
	<input type="hidden" name="returnURL" value="<c:out value='${param.returnURL}'/>"/>
	<label for="channel"><c:out value="${messages.channel}"/></label>
	<select id="channel" name="channel">
		<c:forEach var="option" items="e-mail,phone,post">
			<option<c:if test="${option == stage.channel}"> selected="selected"</c:if>><c:out value="${option}"/></option>
		</c:forEach>
	</select>
	<c:forEach var="error" items="${errors.errors}"><div class="error"><c:out value="${error.key}: ${error.value}"/></div></c:forEach>
	<button type="submit" name="submitAction" value="<c:out value='${messages.authorize}'/>"><c:out value="${messages.authorize}"/></button>
	<button type="submit" name="submitAction" value="<c:out value='${messages.decline}'/>"><c:out value="${messages.decline}"/></button>
</form>
