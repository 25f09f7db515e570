// Stand-in for the host framework (stubs/): the host page script (grids, combos, AJAX forms and requests, windows).
/*
 * Plain JavaScript, no toolkit. Everything is under window.DIF, plus the window functions below and the few
 * Ext / CKEDITOR calls the module's own JavaScript makes. AJAX calls go to "ajax?stage=S&event=E&...": the HTTP method
 * is the REST action, a JSON body carries the record of a grid action.
 *
 * Conventions for views:
 *
 * GRID: a table with class "difgrid"; the script fills its tbody with one <tr data-id="ID"> per row and one cell
 * (HTML) per column of data-columns (row attributes: fields, dotted paths or calculated fields). Loaded at page load
 * and by DIF.loadGrid(id). data-params: fixed parameters; data-form: a form whose fields are sent as parameters
 * (submitting that form reloads the grid). The "js" of the answer (action column scripts) runs once per grid.
 *   <table id="consents" class="difgrid" data-stage="manageconsents" data-event="consents"
 *          data-columns="title,descCalc,actions" data-params="a=1&b=2" data-form="consentsFilter">
 *     <thead><tr><th>Title</th><th>Description</th><th></th></tr></thead><tbody></tbody></table>
 *   DIF.gridAction(gridID, "POST"|"PUT"|"DELETE", {id: "..", attr: ".."}, callback): sends the JSON body, then reloads
 *   the grid (callback(answer) either way; a failure message is shown). DIF.gridRow(gridID, id): a loaded row.
 *
 * COMBO: a select with class "difcombo"; the {id, text} answer is appended after its own options, data-value selects.
 *   <select id="userID" name="userID" class="difcombo" data-stage="manageuserconsents" data-event="usersCombo"
 *           data-value="-1"><option value="-1">All</option></select>
 *
 * AJAX FORM: a form with class "difajaxform" and an id; on submit it is posted (multipart) to
 * "ajax?stage=S&event=<formId>&_formsubmitted=<formId>". Optional: data-confirm (question first), data-mask (text
 * while sending), data-validate="true" (browser validation), data-onsuccess (code run with the answer in the variable
 * named by data-resultvar, default "result"; only on success unless data-always="true").
 *   <form id="requestCommentForm" class="difajaxform" data-stage="myrgpdrightsrequest"
 *         data-onsuccess="DIF.loadGrid('comments');">...</form>
 * A plain (page) form posts to "page?stage=S" with <input type="hidden" name="_formsubmitted" value="<formId>">.
 *
 * WINDOW: a dialog with class "difwindow"; for the id X the script defines funcX() (shows it) and extvar_funcX with
 * close(), setHeight(pixels) and setTitle(text).
 *   <dialog id="changeRequestStateDialog" class="difwindow"><div class="difwindowtitle">Title</div>
 *     <div class="difwindowbody">...</div><div class="difwindowbuttons">
 *     <button type="button" onclick="DIF.submitForm('changeRequestStateForm')">OK</button>
 *     <button type="button" onclick="extvar_funcchangeRequestStateDialog.close()">Cancel</button></div></dialog>
 *
 * AJAX answers {success, message, errors: {id: text}, refresh: [{id, html}], js}: each element's content is replaced, new grids, combos
 * and windows in it are set up, then js runs (in the global scope). DIF.ajax(stage, event, params, onSuccess) calls
 * an event (GET). A textarea with an id is CKEDITOR.instances[id] (setData / getData).
 */
(function () {
	var DIF = window.DIF = {};

	/** The stage of the page (its URL) **/
	function pageStage() {
		return new URLSearchParams(location.search).get('stage') || '';
	}

	/** ajax?stage=..&event=.. plus parameters (an object or a query string) **/
	DIF.url = function (stage, event, params) {
		var query = new URLSearchParams(typeof params === 'string' ? params : '');
		query.set('stage', stage || pageStage());
		query.set('event', event);
		if (params && typeof params === 'object') {
			Object.keys(params).forEach(function (key) {
				if (params[key] != null) query.set(key, params[key]);
			});
		}
		return 'ajax?' + query.toString();
	};

	/** Sends a request (body: FormData, an object sent as JSON, or null) and gives the parsed answer to done **/
	DIF.send = function (method, url, body, done) {
		var options = {method: method, credentials: 'same-origin', headers: {'X-Requested-With': 'XMLHttpRequest'}};
		if (body instanceof FormData) {
			options.body = body;
		} else if (body != null) {
			options.body = JSON.stringify(body);
			options.headers['Content-Type'] = 'application/json';
		}
		return fetch(url, options).then(function (response) {
			return response.text();
		}).then(function (text) {
			var answer;
			try {
				answer = text ? JSON.parse(text) : null;
			} catch (e) {
				answer = {success: false, message: text};
			}
			if (done) done(answer);
			return answer;
		});
	};

	/** Runs code in the global scope **/
	DIF.runScript = function (code) {
		if (!code || !code.trim()) return;
		var script = document.createElement('script');
		script.text = code;
		document.head.appendChild(script).remove();
	};

	/** Shows the message of an answer (or a failure notice) **/
	function showMessage(answer) {
		var errors = Object.keys((answer && answer.errors) || {}).map(function (id) { return answer.errors[id]; });
		if (answer && (answer.message || errors.length)) alert([String(answer.message || '').replace(/<[^>]*>/g, '')].concat(errors).join('\n').trim());
		else if (!answer || answer.success === false) alert('The request failed.');
	}

	/** Applies an AJAX answer: refreshed elements, then its JavaScript, then its message **/
	DIF.handle = function (answer) {
		if (!answer) return answer;
		(answer.refresh || []).forEach(function (component) {
			var element = document.getElementById(component.id);
			if (element) {
				element.innerHTML = component.html;
				DIF.scan(element);
			}
		});
		DIF.runScript(answer.js);
		if (answer.success === false || answer.message) showMessage(answer);
		return answer;
	};

	/** Calls a stage event with GET; onSuccess(answer) runs when it succeeds **/
	DIF.ajax = function (stage, event, params, onSuccess) {
		return DIF.send('GET', DIF.url(stage, event, params), null, function (answer) {
			DIF.handle(answer);
			if (answer && answer.success && onSuccess) onSuccess(answer);
		});
	};

	/* ---------- grids ---------- */

	/** The grid's URL: its event, data-params and the fields of its data-form **/
	function gridURL(table) {
		var params = new URLSearchParams(table.dataset.params || '');
		var form = table.dataset.form && document.getElementById(table.dataset.form);
		if (form) {
			new FormData(form).forEach(function (value, key) {
				if (typeof value === 'string') params.set(key, value);
			});
		}
		return DIF.url(table.dataset.stage, table.dataset.event, params.toString());
	}

	DIF.loadGrid = function (tableOrID) {
		var table = typeof tableOrID === 'string' ? document.getElementById(tableOrID) : tableOrID;
		return DIF.send('GET', gridURL(table), null, function (answer) {
			var rows = (answer && answer.rows) || [];
			var columns = (table.dataset.columns || '').split(',');
			var body = table.tBodies[0] || table.appendChild(document.createElement('tbody'));
			if (answer && answer.js && !table.difScriptRun) {
				table.difScriptRun = true;
				DIF.runScript(answer.js);
			}
			table.difRows = rows;
			body.innerHTML = '';
			rows.forEach(function (row) {
				var tr = body.insertRow();
				tr.dataset.id = row.id;
				columns.forEach(function (column) {
					var value = row[column.trim()];
					tr.insertCell().innerHTML = value == null ? '' : value;
				});
			});
			if (answer && answer.success === false) showMessage(answer);
		});
	};

	DIF.gridRow = function (gridID, id) {
		return (document.getElementById(gridID).difRows || []).filter(function (row) {
			return String(row.id) === String(id);
		})[0];
	};

	DIF.gridAction = function (gridID, method, record, callback) {
		var table = document.getElementById(gridID);
		return DIF.send(method, gridURL(table), record || {}, function (answer) {
			if (!answer || !answer.success) showMessage(answer);
			DIF.loadGrid(table);
			if (callback) callback(answer);
		});
	};

	/* ---------- combos ---------- */

	DIF.loadCombo = function (selectOrID) {
		var select = typeof selectOrID === 'string' ? document.getElementById(selectOrID) : selectOrID;
		return DIF.send('GET', DIF.url(select.dataset.stage, select.dataset.event, select.dataset.params || ''), null, function (answer) {
			select.querySelectorAll('option.difloaded').forEach(function (option) { option.remove(); });
			(Array.isArray(answer) ? answer : []).forEach(function (item) {
				var option = new Option(item.text, item.id);
				option.className = 'difloaded';
				select.add(option);
			});
			if (select.dataset.value != null) select.value = select.dataset.value;
		});
	};

	/* ---------- forms ---------- */

	DIF.submitForm = function (formOrID) {
		var form = typeof formOrID === 'string' ? document.getElementById(formOrID) || document.forms[formOrID] : formOrID;
		if (!form.classList.contains('difajaxform')) return form.submit();
		if (form.dataset.validate === 'true' && !form.reportValidity()) return;
		if (form.dataset.confirm && !confirm(form.dataset.confirm.replace(/<[^>]*>/g, ''))) return;
		var mask = document.createElement('div');
		mask.className = 'difmask';
		mask.textContent = form.dataset.mask || '';
		form.appendChild(mask);
		var url = DIF.url(form.dataset.stage, form.id, {_formsubmitted: form.id});
		return DIF.send('POST', url, new FormData(form), function (answer) {
			mask.remove();
			DIF.handle(answer);
			if (form.dataset.onsuccess && answer && (answer.success || form.dataset.always === 'true'))
				new Function(form.dataset.resultvar || 'result', form.dataset.onsuccess)(answer);
		});
	};

	document.addEventListener('submit', function (e) {
		var form = e.target;
		var grids = form.id ? document.querySelectorAll('table.difgrid[data-form="' + form.id + '"]') : [];
		if (form.classList.contains('difajaxform')) {
			e.preventDefault();
			DIF.submitForm(form);
		} else if (grids.length) {
			e.preventDefault();
			grids.forEach(DIF.loadGrid);
		}
	});

	/* ---------- windows ---------- */

	function setUpWindow(dialog) {
		var api = {
			close: function () { if (dialog.open) dialog.close(); },
			setHeight: function (height) { dialog.style.height = height + 'px'; },
			setTitle: function (title) {
				var element = dialog.querySelector('.difwindowtitle');
				if (element) element.textContent = title;
			},
			show: function () { if (!dialog.open) dialog.showModal(); }
		};
		window['extvar_func' + dialog.id] = api;
		window['func' + dialog.id] = api.show;
	}

	/* ---------- page pieces ---------- */

	/** Long ".only-so-big" blocks get a more / less toggle **/
	DIF.showMore = function () {
		document.querySelectorAll('.only-so-big').forEach(function (block) {
			if (block.difShowMore || block.scrollHeight <= 150) return;
			block.difShowMore = true;
			block.style.maxHeight = '150px';
			block.style.overflow = 'hidden';
			var link = document.createElement('a');
			link.href = '#';
			link.textContent = 'more';
			link.onclick = function () {
				var open = block.style.maxHeight === 'none';
				block.style.maxHeight = open ? '150px' : 'none';
				link.textContent = open ? 'more' : 'less';
				return false;
			};
			block.after(link);
		});
	};

	DIF.infoTip = function (id, text) {
		var element = document.getElementById(id);
		if (element) element.title = text;
	};

	/** Sets up the grids, combos, windows and editors inside an element **/
	DIF.scan = function (root) {
		root.querySelectorAll('dialog.difwindow[id]').forEach(setUpWindow);
		root.querySelectorAll('select.difcombo').forEach(DIF.loadCombo);
		root.querySelectorAll('table.difgrid').forEach(DIF.loadGrid);
		root.querySelectorAll('textarea[id]').forEach(function (area) {
			window.CKEDITOR.instances[area.id] = {
				getData: function () { return area.value; },
				setData: function (value) { area.value = value; }
			};
		});
	};

	/* ---------- the Ext / CKEDITOR calls of the module's JavaScript ---------- */

	window.Ext = window.Ext || {
		get: function (id) {
			var element = typeof id === 'string' ? document.getElementById(id) : id;
			return element ? {dom: element} : null;
		},
		isDefined: function (value) { return value !== undefined; },
		MessageBox: {
			confirm: function (title, message, callback, scope) {
				var text = (title ? title + '\n\n' : '') + message;
				callback.call(scope || window, confirm(text.replace(/<[^>]*>/g, '')) ? 'yes' : 'no');
			}
		}
	};
	window.CKEDITOR = window.CKEDITOR || {instances: {}};

	document.addEventListener('DOMContentLoaded', function () {
		DIF.scan(document);
	});
})();
