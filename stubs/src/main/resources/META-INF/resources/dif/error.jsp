<%-- Stand-in for the host framework (stubs/): view of the error stage (HTTP status and message given by the dispatcher). --%>
<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<h1>Error <c:out value="${results.errorStatus}"/></h1>
<p id="difErrorMessage"><c:out value="${results.errorMessage}"/></p>
<p><a href="page?stage=difhomestage">Home</a></p>
