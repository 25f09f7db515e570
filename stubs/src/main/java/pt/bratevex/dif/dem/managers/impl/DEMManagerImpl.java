// Stand-in for the host framework (stubs/): the entity registry (applications, services, stages found by package scan).

package pt.bratevex.dif.dem.managers.impl;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import pt.bratevex.dif.dem.annotations.entities.ApplicationDefinition;
import pt.bratevex.dif.dem.annotations.entities.ServiceDefinition;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.security.AccessControl;
import pt.bratevex.dif.dem.annotations.stage.Init;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.annotations.stage.controller.DispatcherMode;
import pt.bratevex.dif.dem.config.IDEMRegistrator;
import pt.bratevex.dif.dem.interfaces.IService;
import pt.bratevex.dif.dem.interfaces.IStage;
import pt.bratevex.dif.dem.managers.IDEMManager;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.utils.logging.DIFLogger;

/**
 * Ids are kept in lower case. Services and stages find their parents by id when asked, so the registration order does
 * not matter.
 */
public class DEMManagerImpl implements IDEMManager, IDEMRegistrator {

	/** A registered application, service or stage: its class, id and name. */
	public static class Entity {

		private final Class<?>	entityClass;
		private final String	id;
		private final String	name;

		Entity(Class<?> entityClass, String id, String name) {
			this.entityClass = entityClass;
			this.id = id.toLowerCase();
			this.name = name;
		}

		public Class<?> getEntityClass() {
			return entityClass;
		}

		public String getID() {
			return id;
		}

		public String getName() {
			return name;
		}
	}

	/** A registered application. */
	public static class Application extends Entity {

		Application(Class<?> entityClass, ApplicationDefinition definition) {
			super(entityClass, definition.id(), definition.name());
		}
	}

	/** A registered service. */
	public class Service extends Entity implements IService {

		private final String	applicationID;
		private final String[]	groups;

		Service(Class<?> entityClass, ServiceDefinition definition) {
			super(entityClass, definition.id(), definition.name());
			this.applicationID = definition.application().toLowerCase();
			AccessControl accessControl = entityClass.getAnnotation(AccessControl.class);
			this.groups = accessControl == null ? new String[0] : accessControl.groups();
		}

		/** @return the application, or null */
		public Application getApplication() {
			return applications.get(applicationID);
		}

		/** @return the groups of @AccessControl (empty: any logged-in user) */
		public String[] getAccessGroups() {
			return groups;
		}
	}

	/** A registered stage. */
	public class Stage extends Entity implements IStage {

		private final boolean	authorize;
		private final String	serviceID;
		private final String	view;

		Stage(Class<?> entityClass, StageDefinition definition) {
			super(entityClass, definition.id(), definition.name());
			this.serviceID = definition.service().toLowerCase();
			View view = entityClass.getAnnotation(View.class);
			this.view = view == null ? null : view.target();
			DispatcherMode mode = entityClass.getAnnotation(DispatcherMode.class);
			this.authorize = mode == null || mode.authorize();
		}

		public boolean allowAccessWithoutValidConsents() {
			return false;
		}

		/** @return the service, or null */
		public Service getService() {
			return services.get(serviceID);
		}

		/** @return the JSP path of @View (no leading slash), or null */
		public String getView() {
			return view;
		}

		/** @return false when the stage has @DispatcherMode(authorize = false) */
		public boolean isAuthorize() {
			return authorize;
		}
	}

	/** The package of the host's own applications, service and stages. */
	private static final String				HOST_PACKAGE	= "pt.bratevex.dif.dem.host";

	private final Map<String, Application>	applications	= Collections.synchronizedMap(new TreeMap<String, Application>());
	private final Map<String, Service>		services		= Collections.synchronizedMap(new TreeMap<String, Service>());
	private final Map<String, Stage>		stages			= Collections.synchronizedMap(new TreeMap<String, Stage>());

	/** Host member: the registered applications. */
	public Collection<Application> getApplications() {
		return new ArrayList<Application>(applications.values());
	}

	public Service getService(String serviceID) {
		return serviceID == null ? null : services.get(serviceID.toLowerCase());
	}

	public Stage getStage(String stageID) {
		return stageID == null ? null : stages.get(stageID.toLowerCase());
	}

	/** Host member: the registered stages, by id. */
	public Collection<Stage> getStages() {
		return new ArrayList<Stage>(stages.values());
	}

	/**
	 * Host member: creates each application class and runs its @Init methods.
	 */
	public void initializeApplications() throws Exception {
		for (Application application : getApplications()) {
			List<Method> inits = new ArrayList<Method>();
			for (Method method : application.getEntityClass().getMethods()) {
				if (method.isAnnotationPresent(Init.class)) {
					inits.add(method);
				}
			}
			if (inits.isEmpty()) {
				continue;
			}
			Object instance = application.getEntityClass().getDeclaredConstructor().newInstance();
			DIFIoCRegistry.getRegistry().injectMembers(instance);
			for (Method init : inits) {
				try {
					init.invoke(instance);
				}
				catch (InvocationTargetException e) {
					throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
				}
			}
			DIFLogger.getLogger().info("Application initialized: " + application.getID());
		}
	}

	/**
	 * Registers one class if it carries an entity annotation.
	 */
	private void register(Class<?> entityClass) {
		if (entityClass.isAnnotationPresent(ApplicationDefinition.class)) {
			Application application = new Application(entityClass, entityClass.getAnnotation(ApplicationDefinition.class));
			applications.put(application.getID(), application);
		}
		if (entityClass.isAnnotationPresent(ServiceDefinition.class)) {
			Service service = new Service(entityClass, entityClass.getAnnotation(ServiceDefinition.class));
			services.put(service.getID(), service);
		}
		if (entityClass.isAnnotationPresent(StageDefinition.class)) {
			Stage stage = new Stage(entityClass, entityClass.getAnnotation(StageDefinition.class));
			stages.put(stage.getID(), stage);
		}
	}

	/**
	 * Host member: registers the host's applications "system" and "difadmin", its service, the home stage
	 * "difhomestage" and the error stage.
	 */
	public void registerHostEntities() {
		registerMetaModelPackage(HOST_PACKAGE);
	}

	/**
	 * Scans the class directories and jars of the class path that hold the package.
	 */
	public void registerMetaModelPackage(String packageName) {
		String path = packageName.replace('.', '/');
		ClassLoader loader = DEMManagerImpl.class.getClassLoader();
		List<String> classNames = new ArrayList<String>();
		try {
			Enumeration<URL> urls = loader.getResources(path);
			while (urls.hasMoreElements()) {
				URL url = urls.nextElement();
				if ("file".equals(url.getProtocol())) {
					scanDirectory(new File(url.toURI()), packageName, classNames);
				}
				else if ("jar".equals(url.getProtocol())) {
					URLConnection connection = url.openConnection();
					connection.setUseCaches(false);
					try (JarFile jar = ((JarURLConnection) connection).getJarFile()) {
						for (JarEntry entry : Collections.list(jar.entries())) {
							String entryName = entry.getName();
							if (entryName.startsWith(path + "/") && entryName.endsWith(".class")) {
								classNames.add(entryName.substring(0, entryName.length() - 6).replace('/', '.'));
							}
						}
					}
				}
			}
		}
		catch (Exception e) {
			throw new IllegalStateException("Cannot scan package " + packageName, e);
		}
		for (String className : classNames) {
			try {
				register(Class.forName(className, false, loader));
			}
			catch (LinkageError | ClassNotFoundException e) {
				DIFLogger.getLogger().warn("Skipped " + className + ": " + e);
			}
		}
		DIFLogger.getLogger().info("Registered package " + packageName + ": " + stages.size() + " stages in total");
	}

	private void scanDirectory(File directory, String packageName, List<String> classNames) {
		File[] files = directory.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				scanDirectory(file, packageName + "." + file.getName(), classNames);
			}
			else if (file.getName().endsWith(".class")) {
				classNames.add(packageName + "." + file.getName().substring(0, file.getName().length() - 6));
			}
		}
	}
}
