<%-- View of myrgpdrightsrequest (the session user's requests) and managergpdrightsrequest (all requests, admin mode):
     requests grid with filters, comments of the chosen request and the state change window of userRequestAction. --%>
<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="admin" value="${stage.isAdminMode}"/>
<h1><c:out value="${admin ? messages.manageTitle : messages.myTitle}"/></h1>
<c:if test="${not admin}"><p><a href="page?stage=creatergpdrightsrequest"><c:out value="${messages.newRequest}"/></a></p></c:if>

<form id="requestsFilter">
	<c:if test="${admin}">
		<label><c:out value="${messages.user}"/>
			<select name="filterUserID" class="difcombo" data-stage="${stage.ID}" data-event="usersCombo" data-value="-1">
				<option value="-1"><c:out value="${messages.all}"/></option>
			</select></label>
	</c:if>
	<label><c:out value="${messages.type}"/>
		<select name="filterRequestType">
			<c:forEach var="option" items="${stage.types}"><option value="<c:out value='${option.id}'/>"><c:out value="${option.description}"/></option></c:forEach>
		</select></label>
	<label><c:out value="${messages.state}"/>
		<select name="filterState">
			<c:forEach var="option" items="${stage.states}"><option value="<c:out value='${option.id}'/>"><c:out value="${option.description}"/></option></c:forEach>
		</select></label>
	<button type="submit"><c:out value="${messages.filter}"/></button>
</form>

<table id="userRequests" class="difgrid" data-stage="${stage.ID}" data-event="userrequests" data-form="requestsFilter"
		data-columns="id,${admin ? 'userNameCalc,' : ''}typeCalc,stateCalc,handlerUserNameCalc,requestDate,closeDate,documentCalc,actions">
	<thead><tr><th>#</th><c:if test="${admin}"><th><c:out value="${messages.user}"/></th></c:if><th><c:out value="${messages.type}"/></th>
		<th><c:out value="${messages.state}"/></th><th><c:out value="${messages.handler}"/></th><th><c:out value="${messages.requestDate}"/></th>
		<th><c:out value="${messages.closeDate}"/></th><th><c:out value="${messages.document}"/></th><th><c:out value="${messages.actions}"/></th></tr></thead>
	<tbody></tbody>
</table>

<h2><c:out value="${messages.comments}"/></h2>
<p id="commentsHint"><c:out value="${messages.commentsHint}"/></p>
<div id="commentsPanel" style="display: none">
	<table id="requestComments" class="difgrid" data-stage="${stage.ID}" data-event="requestComments" data-columns="commentBodyCalc">
		<tbody></tbody>
	</table>
	<input type="hidden" id="commentRequestID">
	<textarea id="newCommentBody" rows="4" cols="70"></textarea><br>
	<button type="button" onclick="rgpdAddComment()"><c:out value="${messages.newComment}"/></button>
</div>

<dialog id="changeRequestStateDialog" class="difwindow">
	<div class="difwindowtitle"></div>
	<div class="difwindowbody">
		<form id="changeRequestStateForm" class="difajaxform" data-stage="${stage.ID}" enctype="multipart/form-data"
				data-onsuccess="extvar_funcchangeRequestStateDialog.close(); DIF.loadGrid('userRequests'); DIF.loadGrid('requestComments');">
			<input type="hidden" id="userDataRequestID" name="userDataRequestID">
			<input type="hidden" id="userDataRequestState" name="userDataRequestState">
			<p id="confirmationMessage"></p>
			<label for="userDataRequestCommentBody"><c:out value="${messages.commentBody}"/></label><br>
			<textarea id="userDataRequestCommentBody" name="userDataRequestCommentBody" rows="5" cols="60"></textarea>
			<div id="userDataRequestResponseDocumentDiv" style="display: none">
				<label for="userDataRequestResponseDocument"><c:out value="${messages.responseDocument}"/></label>
				<input type="file" id="userDataRequestResponseDocument" name="userDataRequestResponseDocument">
			</div>
		</form>
	</div>
	<div class="difwindowbuttons">
		<button type="button" onclick="DIF.submitForm('changeRequestStateForm')"><c:out value="${messages.ok}"/></button>
		<button type="button" onclick="extvar_funcchangeRequestStateDialog.close()"><c:out value="${messages.close}"/></button>
	</div>
</dialog>

<script>
	/** Shows the comments of the clicked request (a click on a link of the row does its own action) **/
	document.getElementById('userRequests').addEventListener('click', function (e) {
		var row = e.target.closest('tbody tr');
		if (!row || e.target.closest('a')) return;
		var grid = document.getElementById('requestComments');
		grid.dataset.params = 'userDataRequestCommentID=' + row.dataset.id;
		document.getElementById('commentRequestID').value = row.dataset.id;
		document.getElementById('commentsHint').style.display = 'none';
		document.getElementById('commentsPanel').style.display = '';
		DIF.loadGrid(grid);
	});

	/** Adds the written comment to the chosen request (POST of the comments grid) **/
	function rgpdAddComment() {
		var body = document.getElementById('newCommentBody');
		if (!body.value.trim()) return;
		DIF.gridAction('requestComments', 'POST', {id: document.getElementById('commentRequestID').value, commentBody: body.value}, function (answer) {
			if (answer && answer.success) body.value = '';
		});
	}
</script>
