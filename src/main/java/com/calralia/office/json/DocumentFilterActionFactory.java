/*
 * Builds every action once, when the factory is made, and keeps it in a map under its request
 * name; createActionService only looks that name up, so each request for an action gets the same
 * instance. The template folder path is read from the configuration here and handed to the
 * template preview's LocalFileMappingManager. That manager lists the folder in its constructor, so
 * templates added later are only seen by a newly built factory. An unknown action name gives null.
 */
package com.calralia.office.json;

import com.calralia.ajax.requesthandler.AJAXActionService;
import com.calralia.ajax.requesthandler.AJAXActionServiceFactory;
import com.calralia.config.ConfigurationService;
import com.calralia.office.json.actions.ClearRecentListAction;
import com.calralia.office.json.actions.DeleteFileFromRecentListAction;
import com.calralia.office.json.actions.GetDocumentAction;
import com.calralia.office.json.actions.GetFeaturesAction;
import com.calralia.office.json.actions.GetFileAction;
import com.calralia.office.json.actions.GetHtmlCodeAction;
import com.calralia.office.json.actions.PrefetchOfficePartsAction;
import com.calralia.office.json.actions.RenameDocumentAction;
import com.calralia.office.json.actions.TemplatePreviewAction;
import com.calralia.office.json.tools.EmptyDocumentCache;
import com.calralia.office.tools.files.LocalFileMappingManager;
import com.calralia.office.tools.resource.ResourceManager;
import com.calralia.server.ServiceLookup;

import java.util.HashMap;
import java.util.Map;

/**
 * The start of the document filter module: creates each action once, with the parts they share,
 * and hands them to the host's AJAX dispatcher by name.
 */
public class DocumentFilterActionFactory implements AJAXActionServiceFactory {

    /**
     * The configuration key of the template folder; with no such key, or no configuration service,
     * the path is null and the template mapping stays empty.
     */
    public static final String TEMPLATE_PATH_KEY = "com.calralia.office.templatePath";

    /**
     * Filled only by the constructor and read afterwards; keys are the exact, case-sensitive
     * action names that requests send.
     */
    private final Map<String, AJAXActionService> m_actions = new HashMap<String, AJAXActionService>();

    //---------------------------------------------------------------------
    public DocumentFilterActionFactory(ServiceLookup services) {
        final ConfigurationService configuration = services.getService(ConfigurationService.class);
        // A missing configuration service gives a null path rather than a failure, so the factory
        // can still be built without it.
        final String templatePath = (null != configuration) ? configuration.getProperty(TEMPLATE_PATH_KEY, null) : null;

        m_actions.put("clearrecentlist", new ClearRecentListAction(services));
        m_actions.put("deletefilefromrecentlist", new DeleteFileFromRecentListAction(services));
        m_actions.put("getdocument", new GetDocumentAction(services));
        m_actions.put("getfeatures", new GetFeaturesAction(services));
        // The resource manager made here belongs to this getfile action alone; no other action in
        // this factory receives it.
        m_actions.put("getfile", new GetFileAction(services, new ResourceManager(services)));
        m_actions.put("gethtmlcode", new GetHtmlCodeAction(services));
        // The cache handed in here holds nothing.
        m_actions.put("prefetchofficeparts", new PrefetchOfficePartsAction(services, new EmptyDocumentCache()));
        m_actions.put("renamedocument", new RenameDocumentAction(services));
        // The template folder is listed at this point, during factory construction, not on each
        // preview request.
        m_actions.put("templatepreview", new TemplatePreviewAction(services, new LocalFileMappingManager(templatePath)));
    }

    //---------------------------------------------------------------------
    @Override
    public AJAXActionService createActionService(String action) {
        // Answers the same instance on every call, or null for a name that was never registered.
        return m_actions.get(action);
    }
}
