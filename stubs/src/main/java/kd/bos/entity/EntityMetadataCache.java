// Stand-in for the platform's EntityMetadataCache: one metadata object an entity, read once.
package kd.bos.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EntityMetadataCache {
	private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

	public static MainEntityType getDataEntityType(String entity) {
		return TYPES.computeIfAbsent(entity, name -> new MainEntityType(name, "t_" + name, "fid"));
	}
}
