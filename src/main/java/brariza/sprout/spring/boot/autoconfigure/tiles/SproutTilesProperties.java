/*
 * Binds sprout.tiles.path. The default is a classpath* pattern that matches every .xml file under
 * META-INF/tiles on all classpath roots.
 */
package brariza.sprout.spring.boot.autoconfigure.tiles;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties (prefix = "sprout.tiles")
public class SproutTilesProperties {
	private String path = "classpath*:/META-INF/tiles/*.xml"; 
	

	public String getPath() {
		return path;
	}



	public void setPath(String path) {
		this.path = path;
	}
}
