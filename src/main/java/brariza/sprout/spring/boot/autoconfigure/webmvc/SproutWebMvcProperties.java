/*
 * Holds the web MVC settings bound from sprout.mvc keys. These are the do and frag prefix and
 * suffix pairs, the default locale, the locale parameter name and a list of view mappings. The
 * exception test binds one mapping with sprout.mvc.view[0].view-controller=/page and
 * sprout.mvc.view[0].view-name=page.
 */
package brariza.sprout.spring.boot.autoconfigure.webmvc;

import java.util.List;
import java.util.Locale;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Sprout Web MVC 설정값 (sprout.mvc)
 */
@ConfigurationProperties (prefix = "sprout.mvc")
public class SproutWebMvcProperties {
	// Each string stays null until its sprout.mvc key is set.
	private String doPrefix;
	private String doSuffix;
	private String fragPrefix;
	private String fragSuffix;
	// Spring converts a string such as ko into the Locale during binding.
	private Locale defaultLocale;
	private String localeParamName;
	// Indexed keys such as sprout.mvc.view[0] fill the list in index order; with no such keys the
	// list stays null, not empty.
	private List<View> view;

	public String getDoPrefix() {
		return doPrefix;
	}

	public void setDoPrefix(String doPrefix) {
		this.doPrefix = doPrefix;
	}

	public String getDoSuffix() {
		return doSuffix;
	}

	public void setDoSuffix(String doSuffix) {
		this.doSuffix = doSuffix;
	}

	public String getFragPrefix() {
		return fragPrefix;
	}

	public void setFragPrefix(String fragPrefix) {
		this.fragPrefix = fragPrefix;
	}

	public String getFragSuffix() {
		return fragSuffix;
	}

	public void setFragSuffix(String fragSuffix) {
		this.fragSuffix = fragSuffix;
	}

	public Locale getDefaultLocale() {
		return defaultLocale;
	}

	public void setDefaultLocale(Locale defaultLocale) {
		this.defaultLocale = defaultLocale;
	}

	public String getLocaleParamName() {
		return localeParamName;
	}

	public void setLocaleParamName(String localeParamName) {
		this.localeParamName = localeParamName;
	}

	public List<View> getView() {
		return view;
	}

	public void setView(List<View> view) {
		this.view = view;
	}

	/**
	 * sprout.mvc.view[i].view-controller 의 경로를 sprout.mvc.view[i].view-name 으로 연결
	 */
	public static class View {
		/**
		 * Both fields stay null unless their indexed keys are set.
		 */
		private String viewController;
		private String viewName;

		public String getViewController() {
			return viewController;
		}

		public void setViewController(String viewController) {
			this.viewController = viewController;
		}

		public String getViewName() {
			return viewName;
		}

		public void setViewName(String viewName) {
			this.viewName = viewName;
		}
	}
}
