/*
 * Tracks the state of one custom edit page and links such models into a tree under one root. The
 * six-argument constructor creates a root that owns the state and relation-path tables. The
 * four-argument constructor creates a related model that registers itself in the root's tables and
 * appends itself to its ancestor's children. Every lookup is routed to the root, since related
 * models keep null tables and the private accessors throw when called on anything else.
 * removeRelated tears a subtree down child-first, and cloneModel produces a separate root carrying
 * over view settings, errors and alerts.
 */
package com.i2.srm.ui.csm.module.edit.customedit;

import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDProperty;
import com.i2.explore.xdapi.XDRelationPath;
import com.i2.ui.excalibur.BaseEditModel;
import com.i2.ui.excalibur.ExcaliburException;

import java.util.Hashtable;
import java.util.Vector;

/**
 * CustomEditModel.java<br/>
 * <br/>
 * Custom edit component model
 */
public class CustomEditModel extends BaseEditModel
{
	private String			_selectedPointerAlias;
	private boolean			_isModify = false;
	private boolean			_isComingFromItemSelector = false;
	private boolean			_isMove = false;
	private boolean			_isModified = false;
	private XDItem			_sourceXDItemForMove = null;
	private String			_selectedPrefillValue = null;
	/**
	 * A root model stores itself here, which is what the this != _root guards test.
	 */
	private CustomEditModel		_root;
	/**
	 * Null on the root; on a related model, the model whose _children list it joined.
	 */
	private CustomEditModel		_ancestor;
	/**
	 * Related models in creation order; removeRelated shrinks it and getAllEditModels walks it.
	 */
	private Vector			_children = new Vector();
	/**
	 * Allocated only on the root, as is the next field: state string to model, and relation path
	 * string to model. Hashtable rejects null keys and values, so a null state or path passed to
	 * either constructor throws NullPointerException.
	 */
	private Hashtable 		_stateMapping;
	private Hashtable		_relationMapping;
	/**
	 * Assigned only by the related-page constructor and used as the key into the root's relation
	 * table and the parent's edited-pointer table; it stays null on the root.
	 */
	private XDRelationPath	_relPath;
	/**
	 * Maps a child's relation path string to an XDProperty; owned by the parent and cleared for a
	 * child by removeRelated.
	 */
	private Hashtable		_editedPointers = new Hashtable();

	public CustomEditModel(XDConnection xdc, XDItemSet xdis, String returnHandler, String cancelURL, String state, String page) throws XDException
	{
		super( xdc, xdis, returnHandler, cancelURL, state, page );

		_stateMapping = new Hashtable();
		_relationMapping = new Hashtable();
		_selectedPrefillValue = null;

		// Set before the registrations below, because putStateMapping and putRelationMapping throw
		// unless called on the root.
		_root = this;

		_root.putStateMapping( state, this );
		// The root registers under its base class's initial relation path, while related models
		// use their own form's path.
		XDRelationPath xdrp = xdis.getXDForm().getBaseXDClass().getInitialXDRelationPath();
		_root.putRelationMapping( xdrp.toString(), this );

	}


	////////////////////////////////////////////////////////////////
	//
	// Constructor to be used when a related edit page is created.
	//
	////////////////////////////////////////////////////////////////
	public CustomEditModel( CustomEditModel root, CustomEditModel ancestor, XDItemSet xdis, String state ) throws XDException
	{
		// Takes connection and page from the root, then attaches the item set separately because
		// this super call has no item-set parameter.
		super( root.getXDConnection(), state, root.getPage() );
		setXDItemSet( xdis );

		_root = root;
		// Goes to the root's state table; this model's own tables stay null.
		_root.putStateMapping( state, this );
		_selectedPrefillValue = null;

		_ancestor = ancestor;
		// Works on the ancestor's private list directly, since both are CustomEditModel instances.
		_ancestor._children.addElement( this );

		_stateMapping = null;
		_relationMapping = null;

		_relPath = xdis.getXDForm().getXDRelationPath();
		_root.putRelationMapping( _relPath.toString(), this );

	}
	////////////////////////////////////////////////////////////////

	////////////////////////////////////////////////////////////////
	public void removeRelated( CustomEditModel currentModel ) throws Exception
	{
		//
		//	Recurse on the children before unlinking this model.
		//
		_root.getXDItemSet().getXDForm().removeRelatedXDForm( currentModel.getXDItemSet().getXDForm());

		// Iterates from the end because each recursive call removes that child from
		// currentModel._children: with three children the loop visits index 2, then 1, then 0, and
		// each removal only shortens the part already passed. Counting upward would skip the child
		// that slides into a freed index.
		for ( int i = (currentModel._children.size() - 1); i >= 0; i-- )
		{
			removeRelated( (CustomEditModel)currentModel._children.elementAt( i ) );
		}

		// Cleanup uses currentModel's own ancestor, which may lie deeper in the tree than the
		// model removeRelated was first called on.
		CustomEditModel parent = currentModel._ancestor;
		parent._children.remove( currentModel );
		parent.removeEditedPointerMapping( currentModel );

		// Both table removals go through the root, since only it holds the tables.
		_root.removeStateMapping( currentModel );
		_root.removeRelationMapping( currentModel );
	}
	////////////////////////////////////////////////////////////////

	////////////////////////////////////////////////////////////////
	//
	// Looks up the mapping held by the root model.
	//
	////////////////////////////////////////////////////////////////
	public CustomEditModel getEditModelGivenState( String state ) throws ExcaliburException
	{
		// Returns null when no model is registered for the state; a null state throws
		// NullPointerException from Hashtable.
		return (_root.getStateMapping( state ));
	}
	////////////////////////////////////////////////////////////////

	////////////////////////////////////////////////////////////////
	//
	// Looks up the mapping held by the root model.
	//
	////////////////////////////////////////////////////////////////
	public CustomEditModel getEditModelGivenRelationPath( String relationPath ) throws XDException
	{
		return (_root.getRelationMapping( relationPath ));
	}
	////////////////////////////////////////////////////////////////

	////////////////////////////////////////////////////////////////
	public CustomEditModel getRootEditModel()
	{
		return (_root);
	}
	////////////////////////////////////////////////////////////////

	////////////////////////////////////////////////////////////////
	public boolean isRootEditModel()
	{
		if ( this == _root ) return (true);
		return (false);
	}
	////////////////////////////////////////////////////////////////

	////////////////////////////////////////////////////////////////
	public CustomEditModel getAncestorEditModel()
	{
		return (_ancestor);
	}
	////////////////////////////////////////////////////////////////

	////////////////////////////////////////////////////////////////
	public Vector getChildren()
	{
		// Live list, so changing it changes the tree that getAllEditModels and removeRelated see.
		return (_children);
	}
	////////////////////////////////////////////////////////////////

	////////////////////////////////////////////////////////////////
	public Vector getAllEditModels()
	{
		Vector allModels = new Vector();
		// Starts from the root whatever the caller, so the result is the whole tree in depth-first
		// pre-order: root R with children A (which has child A1) and B gives [R, A, A1, B].
		addChildren( allModels, _root );
		return (allModels);
	}
	////////////////////////////////////////////////////////////////

	////////////////////////////////////////////////////////////////
	private void addChildren( Vector list, CustomEditModel currentModel )
	{
		list.addElement( currentModel );
		for ( int i = 0; i < currentModel._children.size(); i++ )
		{
			addChildren( list, (CustomEditModel)currentModel._children.elementAt( i ));
		}
	}
	////////////////////////////////////////////////////////////////

	////////////////////////////////////////////////////////////////
	private CustomEditModel getStateMapping( String state ) throws ExcaliburException
	{
		// Related models hold null tables, so calling on one raises ExcaliburException instead of
		// a NullPointerException.
		if ( this != _root )
			throw new ExcaliburException( "This method call not valid for related pages" );

		return ((CustomEditModel)_stateMapping.get( state ));
	}
	////////////////////////////////////////////////////////////////

	////////////////////////////////////////////////////////////////
	private void removeStateMapping( CustomEditModel currentModel ) throws ExcaliburException
	{
		if ( this != _root )
			throw new ExcaliburException( "This method call not valid for related pages" );

		_stateMapping.remove( currentModel.getState() );
	}
	////////////////////////////////////////////////////////////////

	////////////////////////////////////////////////////////////////
	private void putStateMapping( String state, CustomEditModel context ) throws XDException
	{
		if ( this != _root )
			throw new XDException( "This method call not valid for related pages" );

		// A second put for the same state replaces the earlier model, so the last one registered
		// wins.
		_stateMapping.put( state, context );
	}
	////////////////////////////////////////////////////////////////

	////////////////////////////////////////////////////////////////
	private CustomEditModel getRelationMapping( String relationPath ) throws XDException
	{
		if ( this != _root )
			throw new XDException( "This method call not valid for related pages" );

		return ((CustomEditModel)_relationMapping.get( relationPath ));
	}
	////////////////////////////////////////////////////////////////

	////////////////////////////////////////////////////////////////
	private void putRelationMapping( String relationPath, CustomEditModel context ) throws XDException
	{
		if ( this != _root )
			throw new XDException( "This method call not valid for related pages" );

		// The last model registered on a relation path wins here too, which is why
		// removeRelationMapping removes only on a matching value.
		_relationMapping.put( relationPath, context );
	}
	////////////////////////////////////////////////////////////////

	////////////////////////////////////////////////////////////////
	private void removeRelationMapping( CustomEditModel currentModel ) throws ExcaliburException
	{
		if ( this != _root )
			throw new ExcaliburException( "This method call not valid for related pages" );

		// Only while the path still maps to this model: a newer model on the same path stays.
		_relationMapping.remove( currentModel._relPath.toString(), currentModel );
	}
	////////////////////////////////////////////////////////////////

	////////////////////////////////////////////////////////////////
	public void setModify( boolean b )
	{
		_isModify = b;
	}
	////////////////////////////////////////////////////////////////

	////////////////////////////////////////////////////////////////
	public boolean isModify()
	{
		return _isModify;
	}
	////////////////////////////////////////////////////////////////

	////////////////////////////////////////////////////////////////
	public void setMove( boolean b )
	{
		_isMove = b;
	}
	////////////////////////////////////////////////////////////////

	////////////////////////////////////////////////////////////////
	public boolean isMove()
	{
		return _isMove;
	}
	////////////////////////////////////////////////////////////////

	////////////////////////////////////////////////////////////////
	public void setIsComingFromItemSelector( boolean b )
	{
		_isComingFromItemSelector = b;
	}
	////////////////////////////////////////////////////////////////

	////////////////////////////////////////////////////////////////
	public boolean isComingFromItemSelector()
	{
		return _isComingFromItemSelector;
	}
	////////////////////////////////////////////////////////////////

	////////////////////////////////////////////////////////////////
	public CustomEditModel cloneModel(String pageState)
	   throws XDException, CloneNotSupportedException 
	{
		XDItemSet xdis = getXDItemSet().cloneXDItemSet();
		String retHandler = getReturnHandler();
		String cancelURL = getCancelURL();
		String page = getPage();
		XDConnection xdc = getXDConnection();
		
		CustomEditModel clonedModel =
		   new CustomEditModel(xdc, xdis, retHandler,
		                 cancelURL, pageState, page);
		clonedModel.setXDClass(_xdClass);
		clonedModel.setCurrentXDFormName(_formName);
		clonedModel.setCurrentPattern(_currentPattern);
		// These three flags are reset to false; _isModified, the move source and the selected
		// prefill value are not copied and keep their defaults.
		clonedModel.setModify(false);
		clonedModel.setIsComingFromItemSelector(false);
		clonedModel.setMove(false);

		clonedModel.setShowSystemFields(_showSystemFields);
		// Cloning the Vector lets either model's list gain or lose entries without touching the
		// other, while the elements themselves are shared.
		if ( _currentViewTypes != null)	
		clonedModel.setUniqueXDFormDescriptors(
		      (Vector)_currentViewTypes.clone());
		clonedModel.setHasError(getHasError());

		Vector alertsList = getAlerts();
		if( alertsList != null) {
			// Appended one by one through the setters, preserving order; a null list is skipped.
			for(int i=0; i < alertsList.size(); i++ ){
				clonedModel.setAlert((String)alertsList.elementAt(i));
			}
		}
		Vector exceptionList = getExceptions();
		if( exceptionList != null) {
			for(int i=0; i < exceptionList.size(); i++) {
				clonedModel.setException(
					(Throwable)exceptionList.elementAt(i));
			}
		}
		return clonedModel;
	}
	////////////////////////////////////////////////////////////////

	////////////////////////////////////////////////////////////////
	public void setModified( boolean b ) 
	{
		_isModified = b;
	}
	////////////////////////////////////////////////////////////////

	////////////////////////////////////////////////////////////////
	public boolean isModified() 
	{
		return _isModified;
	}
	////////////////////////////////////////////////////////////////

	////////////////////////////////////////////////////////////////
	public void putEditedPointerMapping( CustomEditModel currentModel, XDProperty prop ) 
	{
		// Keyed by the child's relation path: a new property for the same path replaces the old
		// one, and a null property throws NullPointerException from Hashtable.
		_editedPointers.put( currentModel._relPath.toString(), prop );
	}
	////////////////////////////////////////////////////////////////

	////////////////////////////////////////////////////////////////
	public void removeEditedPointerMapping( CustomEditModel currentModel ) 
	{
		_editedPointers.remove( currentModel._relPath.toString() );
	}
	////////////////////////////////////////////////////////////////

	////////////////////////////////////////////////////////////////
	public Hashtable getEditedPointers() 
	{
		// Returns the live table, not a copy.
		return _editedPointers;
	}
	////////////////////////////////////////////////////////////////

	////////////////////////////////////////////////////////////////
	public  XDItem getSourceXDItemForMove() 
	{
		return (_sourceXDItemForMove);
	}
	////////////////////////////////////////////////////////////////

	////////////////////////////////////////////////////////////////
	public void setSourceXDItemForMove( XDItem xdi ) 
	{
		_sourceXDItemForMove = xdi;
	}
	////////////////////////////////////////////////////////////////

	////////////////////////////////////////////////////////////////
	public void setSelectedPrefillValue( String prefillValue ) 
	{
		_selectedPrefillValue = prefillValue;
	}
	////////////////////////////////////////////////////////////////

	////////////////////////////////////////////////////////////////
	public String getSelectedPrefillValue() 
	{
		return _selectedPrefillValue;
	}
	////////////////////////////////////////////////////////////////

}
