/*
 * The contract for stored alerts: adding one, changing one with a boolean, updating one and
 * listing them all.
 */
package com.norlelix.alerterh;

import java.util.List;

/**
 * Storage of the HR alerts.
 */
public interface Alerte_Manager {

	void add_alerte(Alerte alerte);

	void modif_alerte(Alerte myAlerte, boolean value);

	void update_alerte(Alerte myAlerte);

	List<Alerte> get_alertes();
}
