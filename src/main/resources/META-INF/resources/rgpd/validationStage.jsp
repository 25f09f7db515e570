<%-- View of the consentvalidationstage stage: the result of checking the mailed validation code. --%>
<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<div id="consentValidationResult" class="<c:out value='${results.resultType}'/>">
	<h1><c:out value="${results.resultTitle}"/></h1>
	<p><c:out value="${results.resultBody}"/></p>
</div>
<p><a href="page?stage=difhomestage"><c:out value="${messages.goHome}"/></a></p>
