// Stand-in for the host framework (stubs/): the document repository.
package pt.bratevex.dif.utils.extensions.document;

import pt.bratevex.dif.controller.interfaces.IDIFSession;

/**
 * Stores documents and grants sessions the right to download them.
 */
public interface IDocumentRepositoryManager {

	/** Stores a new document and returns it with its new id. */
	DocumentRepositoryEntry addDocument(DocumentRepositoryEntry document) throws DocumentRepositoryException;

	/** The document with its content, or null when there is none with this id. */
	DocumentRepositoryEntry getDocument(Long id) throws DocumentRepositoryException;

	void deleteDocument(Long id) throws DocumentRepositoryException;

	/** Lets the session download the document (adds it to the Set&lt;Long&gt; session attribute "difAuthorizedDocuments"). */
	void authorizeDocumentForCurrentSession(IDIFSession session, Long docID);
}
