package com.tallarix.rice.dashboardsuite;

import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.gear.dashlight.DashboardSettings;
import com.tallarix.gear.dashlight.GearFrameFactory;
import com.tallarix.gear.rice.tree.FrameWrapper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the host application's product tree: the products it shows, each made by the
 * frame factory registered for its equipment type.
 */
public class ProductTreeManager {

    private static final Logger logger = LoggerFactory.getLogger(ProductTreeManager.class);

    private final List<FrameWrapper> products = new CopyOnWriteArrayList<>();

    /**
     * @return the new product, or null when no frame factory is registered for the settings'
     *         "equipmentType"
     */
    public FrameWrapper addProduct(ConnectionSettings settings, boolean connect) {
        String equipmentType = settings.getSetting("equipmentType");
        GearFrameFactory factory = DashboardSettings.getFrameManager().getGearFrameFactory(equipmentType);
        if (factory == null) {
            return null;
        }
        FrameWrapper product = new FrameWrapper(settings, factory.createFrame(settings));
        products.add(product);
        logger.info("Added product {} at {} through the \"{}\" frame factory", settings.getSetting("node-name"),
                settings.getSetting("node-id"), equipmentType);
        return product;
    }
}
