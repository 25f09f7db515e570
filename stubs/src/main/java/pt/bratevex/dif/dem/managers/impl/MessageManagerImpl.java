// Stand-in for the host framework (stubs/): entity messages from a <SimpleClassName>.properties (UTF-8) beside each class.

package pt.bratevex.dif.dem.managers.impl;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import pt.bratevex.dif.dem.interfaces.IService;
import pt.bratevex.dif.dem.interfaces.IStage;
import pt.bratevex.dif.dem.managers.IMessageManager;

/**
 * One language only: the language argument is accepted and not used. A class also gets the messages of its
 * superclasses (the class wins).
 */
public class MessageManagerImpl implements IMessageManager {

	private final Map<Class<?>, Map<String, String>> cache = new ConcurrentHashMap<Class<?>, Map<String, String>>();

	/**
	 * @return the messages of the class and its superclasses
	 */
	private Map<String, String> getClassMessages(Class<?> entityClass) {
		return cache.computeIfAbsent(entityClass, theClass -> {
			List<Class<?>> hierarchy = new ArrayList<Class<?>>();
			for (Class<?> current = theClass; current != null && current != Object.class; current = current.getSuperclass()) {
				hierarchy.add(0, current);
			}
			Map<String, String> messages = new HashMap<String, String>();
			for (Class<?> current : hierarchy) {
				try (InputStream in = current.getResourceAsStream(current.getSimpleName() + ".properties")) {
					if (in != null) {
						Properties properties = new Properties();
						properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
						for (String key : properties.stringPropertyNames()) {
							messages.put(key, properties.getProperty(key));
						}
					}
				}
				catch (IOException e) {
					throw new IllegalStateException("Cannot read the messages of " + current.getName(), e);
				}
			}
			return messages;
		});
	}

	public Map<String, String> getMessages(IService service, String language) {
		Map<String, String> messages = new HashMap<String, String>();
		if (service != null) {
			DEMManagerImpl.Service theService = (DEMManagerImpl.Service) service;
			if (theService.getApplication() != null) {
				messages.putAll(getClassMessages(theService.getApplication().getEntityClass()));
			}
			messages.putAll(getClassMessages(theService.getEntityClass()));
		}
		return messages;
	}

	public Map<String, String> getStageMessages(IStage stage, String language) {
		Map<String, String> messages = getMessages(stage.getService(), language);
		messages.putAll(getClassMessages(((DEMManagerImpl.Stage) stage).getEntityClass()));
		return messages;
	}
}
