package com.calralia.office.tools.resource;

import com.calralia.filemanagement.ManagedFileManagement;
import com.calralia.server.ServiceLookup;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps resources by uid. Resources added as data are also stored as managed files, so that a
 * handler can recreate them later from their uid.
 */
public class ResourceManager {

    private final ServiceLookup        m_services;
    private final Map<Long, Resource>  m_resources = new ConcurrentHashMap<Long, Resource>();

    //---------------------------------------------------------------------
    public ResourceManager(ServiceLookup services) {
        m_services = services;
    }

    //---------------------------------------------------------------------
    /**
     * Keeps the data as a resource and stores it as a managed file; null data is ignored.
     */
    public void addResource(byte[] data) {
        if (null != data) {
            final Resource resource = new Resource(data);
            addResource(resource);
            final ManagedFileManagement managedFiles = m_services.getService(ManagedFileManagement.class);
            if (null != managedFiles) {
                managedFiles.put(Resource.getManagedIdFromUID(resource.getUID()), data);
            }
        }
    }

    //---------------------------------------------------------------------
    public void addResource(Resource resource) {
        m_resources.put(resource.getUID(), resource);
    }

    //---------------------------------------------------------------------
    public boolean containsResource(long uid) {
        return m_resources.containsKey(uid);
    }

    //---------------------------------------------------------------------
    /**
     * The resource with that uid, null when it is not kept here.
     */
    public Resource getResource(long uid) {
        return m_resources.get(uid);
    }
}
