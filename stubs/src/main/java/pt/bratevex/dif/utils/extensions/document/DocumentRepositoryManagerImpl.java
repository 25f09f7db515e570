// Stand-in for the host framework (stubs/): documents as files under <data>/documents (content + metadata properties per id).
package pt.bratevex.dif.utils.extensions.document;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Date;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import pt.bratevex.dif.controller.interfaces.IDIFSession;
import pt.bratevex.dif.startup.DIFSettings;

/**
 * Each document is &lt;id&gt;.bin (content) and &lt;id&gt;.properties (metadata) under &lt;data&gt;/documents. New ids
 * are never reused and survive restarts.
 */
public class DocumentRepositoryManagerImpl implements IDocumentRepositoryManager {

	/** The session attribute holding the Set&lt;Long&gt; of documents the session may download (read by the doc servlet). */
	private static final String	AUTHORIZED_DOCUMENTS_ATTRIBUTE	= "difAuthorizedDocuments";

	public synchronized DocumentRepositoryEntry addDocument(DocumentRepositoryEntry document) throws DocumentRepositoryException {
		Properties meta = new Properties();
		put(meta, "name", document.getName());
		put(meta, "fileName", document.getFileName());
		put(meta, "mimeType", document.getMimeType());
		put(meta, "creatorID", document.getCreatorID());
		Date creationDate = document.getCreationDate() == null ? new Date() : document.getCreationDate();
		meta.setProperty("creationDate", Long.toString(creationDate.getTime()));
		long id;
		try {
			id = nextId();
			Files.write(getFile(id, ".bin").toPath(), document.getBytes() == null ? new byte[0] : document.getBytes());
			try (OutputStream out = new FileOutputStream(getFile(id, ".properties"))) {
				meta.store(out, "Document " + id);
			}
		}
		catch (IOException e) {
			throw new DocumentRepositoryException("Cannot store the document " + document.getFileName(), e);
		}
		document.setId(id);
		document.setCreationDate(creationDate);
		return document;
	}

	public synchronized DocumentRepositoryEntry getDocument(Long id) throws DocumentRepositoryException {
		if (id == null || !getFile(id, ".properties").exists())
			return null;
		Properties meta = new Properties();
		DocumentRepositoryEntry document = new DocumentRepositoryEntry();
		try (InputStream in = new FileInputStream(getFile(id, ".properties"))) {
			meta.load(in);
			document.setBytes(Files.readAllBytes(getFile(id, ".bin").toPath()));
		}
		catch (IOException e) {
			throw new DocumentRepositoryException("Cannot read the document " + id, e);
		}
		document.setId(id);
		document.setName(meta.getProperty("name"));
		document.setFileName(meta.getProperty("fileName"));
		document.setMimeType(meta.getProperty("mimeType"));
		document.setCreatorID(meta.getProperty("creatorID"));
		document.setCreationDate(new Date(Long.parseLong(meta.getProperty("creationDate"))));
		return document;
	}

	public synchronized void deleteDocument(Long id) throws DocumentRepositoryException {
		if (id == null)
			return;
		File content = getFile(id, ".bin");
		File meta = getFile(id, ".properties");
		if (content.exists() && !content.delete() || meta.exists() && !meta.delete())
			throw new DocumentRepositoryException("Cannot delete the document " + id);
	}

	@SuppressWarnings("unchecked")
	public void authorizeDocumentForCurrentSession(IDIFSession session, Long docID) {
		if (session == null || docID == null)
			return;
		synchronized (session) {
			Set<Long> authorized = (Set<Long>) session.getAttribute(AUTHORIZED_DOCUMENTS_ATTRIBUTE);
			if (authorized == null) {
				authorized = new HashSet<Long>();
				session.addAttribute(AUTHORIZED_DOCUMENTS_ATTRIBUTE, authorized);
			}
			authorized.add(docID);
		}
	}

	/** The next id: one above the last id given (kept in the file "last.id") and above any id on disk. */
	private long nextId() throws IOException {
		File last = new File(getFolder(), "last.id");
		long id = last.exists() ? Long.parseLong(new String(Files.readAllBytes(last.toPath())).trim()) + 1 : 1;
		for (String name : getFolder().list()) {
			if (name.endsWith(".properties"))
				id = Math.max(id, Long.parseLong(name.substring(0, name.indexOf('.'))) + 1);
		}
		Files.write(last.toPath(), Long.toString(id).getBytes());
		return id;
	}

	private File getFolder() {
		File folder = new File(DIFSettings.getDataFolder(), "documents");
		folder.mkdirs();
		return folder;
	}

	private File getFile(long id, String extension) {
		return new File(getFolder(), id + extension);
	}

	private static void put(Properties props, String key, String value) {
		if (value != null)
			props.setProperty(key, value);
	}
}
