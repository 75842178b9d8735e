/*
 * Stand-in for the maker's foundry library, which no registry serves: only the members this
 * auto-configuration calls, doing the work it expects.
 */
package brariza.sprout.foundry.resourcebundle.message;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;


/**
 * Spring's file-based message source. With useCustomDefaultFile the locale-less fallback file is
 * {@code <basename>_<defaultFilePostFix>}; with useAutoReloading a changed file is read again at the
 * next lookup.
 */
public class ReloadableResourceBundleMessageSource extends
		org.springframework.context.support.ReloadableResourceBundleMessageSource {
	private String defaultFilePostFix = "default";
	private boolean useCustomDefaultFile;
	private String beanName;

	public void setDefaultFilePostFix(String defaultFilePostFix) {
		this.defaultFilePostFix = defaultFilePostFix;
	}

	public void setUseCustomDefaultFile(boolean useCustomDefaultFile) {
		this.useCustomDefaultFile = useCustomDefaultFile;
	}

	public void setUseAutoReloading(boolean useAutoReloading) {
		setCacheSeconds(useAutoReloading ? 0 : -1);
	}

	public void setBeanName(String beanName) {
		this.beanName = beanName;
	}

	@Override
	protected List<String> calculateAllFilenames(String basename, Locale locale) {
		List<String> filenames = new ArrayList<String>(super.calculateAllFilenames(basename, locale));
		if (useCustomDefaultFile) {
			filenames.set(filenames.size() - 1, basename + "_" + defaultFilePostFix);
		}
		return filenames;
	}

	@Override
	public String toString() {
		return beanName + ": " + super.toString();
	}
}
