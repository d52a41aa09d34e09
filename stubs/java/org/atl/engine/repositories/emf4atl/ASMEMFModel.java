/*
 * Stand-in for the ATL engine (not served by any registry): a model or metamodel held as an EMF
 * resource of the one resource set shared by all models, the resource's URI being the model's name.
 */
package org.atl.engine.repositories.emf4atl;

import org.atl.engine.vm.nativelib.ASMModel;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;

public class ASMEMFModel extends ASMModel {

	private static ResourceSet resourceSet = new ResourceSetImpl();

	private Resource extent;

	/**
	 * Whether the VM keeps references between elements inside this model
	 */
	private boolean checkSameModel = true;

	public ASMEMFModel(Resource extent) {
		this.extent = extent;
	}

	/**
	 * Returns the resource set shared by all models
	 * 
	 * @return resourceSet
	 */
	public static ResourceSet getResourceSet() {
		return resourceSet;
	}

	public Resource getExtent() {
		return extent;
	}

	public void setCheckSameModel(boolean checkSameModel) {
		this.checkSameModel = checkSameModel;
	}
}
