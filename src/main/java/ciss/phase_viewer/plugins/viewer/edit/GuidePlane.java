package ciss.phase_viewer.plugins.viewer.edit;

import ciss.phase_viewer.acviewer.geom.Plane;

import javax.media.j3d.Appearance;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.QuadArray;
import javax.media.j3d.RestrictedAccessException;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.TransparencyAttributes;
import javax.vecmath.Color3f;
import javax.vecmath.Matrix4d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import org.apache.log4j.Logger;

/**
 * class to create a transparent guide plane
 * that is movable by interactive editing commands
 */
class GuidePlane extends Plane {
    /** the parent group to which this plane is added */
    private TransformGroup transformGroup;
    /** the transformation for the plane */
    private TransformGroup tg;
    /** the plane branch group */
    private BranchGroup guidePlane;
    /** transparency value */
    private float trans = 0.7f;
    /** transparency attribute */
    private TransparencyAttributes tattr;
    /** if true, the plane has been added to the scene graph */
    private boolean visible = false;
    /** Logger */
    private Logger logger = Logger.getLogger(GuidePlane.class.getName());
    /** axis1 of the original plane */
    private Point3f axis1 = new Point3f(1.0f, 0.0f, 0.0f);
    /** axis2 of the original plane */
    private Point3f axis2 = new Point3f(0.0f, 1.0f, 0.0f);

    /** initial points */
    private Point3f[] initpoints = {
	new Point3f( 1.0f, 1.0f, 0.0f),
	new Point3f( 1.0f, -1.0f, 0.0f),
    new Point3f( -1.0f, -1.0f, 0.0f),
    new Point3f( -1.0f, 1.0f, 0.0f)
    };
    /** the nominal color */
    private Color3f color = new Color3f( 0.9f, 0.9f, 0.9f);
    /** size x */
    private float sizex;
    /** size y */
    private float sizey;
    
    /** 
     * construct the guide plane
     *
     * @param transformGroup TransformGroup in which the plane is
     */
    GuidePlane (TransformGroup transformGroup) {
        this.transformGroup = transformGroup; 

        guidePlane = new BranchGroup();
        // Needed so removeGuidePlane can detach this group once it is part of the live scene
        // graph.
        guidePlane.setCapability(BranchGroup.ALLOW_DETACH);
	
        init();
    }
    
    /** 
     * construct the guide plane
     *
     * @param transformGroup TransformGroup in which the plane is
     * @param sizex x-size 
     * @param sizey y-size
     */
    GuidePlane (TransformGroup transformGroup, float sizex, float sizey) {   	
    	// The quad spans twice the given size, from -0.5 to 1.5 times it in each direction; with
    	// sizex 2, x runs from -1 to 3.
    	float xx0 = -0.5f*sizex;
        float yy0 = -0.5f*sizey;
        float xx1 = 1.5f*sizex;
        float yy1 = 1.5f*sizey;
    	
    	initpoints = new Point3f[]{
    		new Point3f( xx1, yy1, 0.0f),
    		new Point3f( xx1, yy0, 0.0f),
    	    new Point3f( xx0, yy0, 0.0f),
    	    new Point3f( xx0, yy1, 0.0f)
    	};
    	this.transformGroup = transformGroup;
    	this.sizex = sizex;
    	this.sizey = sizey;
    	
    	guidePlane = new BranchGroup();
    	guidePlane.setCapability(BranchGroup.ALLOW_DETACH);
    		
        init();
    }

    /** point added to the origin to place the plane when rotating */
    private Point3f jusin = new Point3f();
    
    /**
     * set jusin
     * 
     * @param jusin point added to the origin to place the plane when rotating
     */
    void setJusin(Point3f jusin){
    	this.jusin = jusin;
    }
    
    /**
     * initialize the guideplane by adding geometry and appearance.
     */
    private void init() {
	for (int i = 0; i < initpoints.length; i++)
	    logger.debug("initpoints: "+ initpoints[i]);

	QuadArray qarray = new QuadArray( initpoints.length, QuadArray.COORDINATES | QuadArray.COLOR_3);
	qarray.setCoordinates( 0, initpoints);
	qarray.setColors(0, new Color3f[]{color, color, color, color});

	Shape3D s3d = new Shape3D();

	// allow intersection tests on the geometry array of the transparent plane
	try {
	    // If the capability is refused, the plane is built without it.
	    qarray.setCapability( QuadArray.ALLOW_INTERSECT);
	} catch( RestrictedAccessException e) {
	}

	s3d.setGeometry( qarray);

	// set transparent appearance
	Appearance app = new Appearance();
	tattr = new TransparencyAttributes();
	// Needed so setTransparency and resetTransparency can change the value after the plane is
	// live.
	tattr.setCapability( TransparencyAttributes.ALLOW_VALUE_WRITE);
	tattr.setTransparency(trans);
	tattr.setTransparencyMode(TransparencyAttributes.BLENDED);

	app.setTransparencyAttributes( tattr);

	PolygonAttributes pattr = new PolygonAttributes();
	pattr.setCullFace( PolygonAttributes.CULL_NONE);
	// fill polygon
	pattr.setPolygonMode(PolygonAttributes.POLYGON_FILL);
	// Both sides are drawn, and back faces get flipped normals so they are lit like the front.
	pattr.setBackFaceNormalFlip(true);
	app.setPolygonAttributes( pattr);

	s3d.setAppearance( app);

	// add to transform group
	tg = new TransformGroup();
	// Read and write access lets getNormalVector and setTransformRot use this transform while it
	// is live.
	tg.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
	tg.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
	tg.addChild(s3d);	
	
    Transform3D t3d = new Transform3D();
    // Shifts the quad by half its size, so with sizex 2 it covers x from 0 to 4. The one-argument
    // constructor leaves both sizes 0, so its square stays centred.
    t3d.setTranslation(new Vector3d(0.5*sizex, 0.5*sizey, 0));
    tg.setTransform(t3d);

	guidePlane.addChild( tg);
    }
    
    /**
     * set transparency to the plane
     *
     * @param tran transparency
     */
    void setTransparency( float tran) {
	tattr.setTransparency( tran);
    }

    /**
     * reset transparency
     */
    void resetTransparency() {
	tattr.setTransparency( trans);
    }

    /**
     * get normal vector of the plane
     *
     * @return normal vector of the plane
     */
    @Override
    public Point3f getNormalVector() {
	// Only the rotation part reaches a vector, so +Z becomes the plane normal; the result also
	// replaces the stored normal.
	Transform3D currtrans = new Transform3D();
	tg.getTransform( currtrans);
	Vector3f vnormal = new Vector3f( 0.0f, 0.0f, 1.0f);
	currtrans.transform( vnormal);
	normal = new Point3f( vnormal);
	return normal;
    }
    
    /**
     * offset of plane
     */
    float zoffset = 0.0f;
    
    /**
     * update guide plane
     */
    void updateGuidePlane() {
	// add to the branch group
	if (!visible) {
	    // The flag keeps the group from being added twice; removeGuidePlane clears it.
	    transformGroup.addChild( guidePlane);
	    visible = true;
	}

	logger.debug( "axis1 & 2 before transformation: "+ axis1 +" "+ axis2);
	
	// calculate transform matrix
	Vector3f unit = new Vector3f(normal);

	Vector3f uX = new Vector3f();
	Vector3f uY = new Vector3f();
	Vector3f uZ = new Vector3f();
	Transform3D rotateMatrix = new Transform3D();

	// The normal becomes the third row unscaled, so it should have unit length.
	uZ = new Vector3f(unit);
	// Zero when the normal is parallel to Y; that case takes the else branch.
	uX.cross( new Vector3f(0, 1, 0), unit);
	float magX = uX.length();

	if (magX != 0.0f) {
	    uX.z /= magX;
	    uX.x /= magX;
	    uX.y /= magX;
	    // Completes a right-handed basis with the normalized X axis.
	    uY.cross(uZ, uX);
	    rotateMatrix = new Transform3D( new Matrix4d( uX.x, uX.y, uX.z, 0.0,
							  uY.x, uY.y, uY.z, 0.0,
							  uZ.x, uZ.y, uZ.z, 0.0, 
							  0.0, 0.0, 0.0, 1.0));


	    try {
		// The basis is in the rows; the inverse maps local X, Y, Z onto uX, uY, uZ. If inversion
		// fails, the matrix is used uninverted.
		rotateMatrix.invert();

	    } catch( Exception exc) {
		logger.error( "invalid rotation matrix : "+ rotateMatrix);
		exc.printStackTrace();
	    }

	} else {
	    rotateMatrix = new Transform3D();
	    // Fallback for a normal along Y: turns the plane a quarter turn about X.
	    rotateMatrix.rotX(Math.PI/2.0);
	}

	// Axes are rotated from the plane's own X and Y, as the plane transform is set anew. This runs
	// before the translation is set, so the axes are not offset by the origin.
	axis1.set(1.0f, 0.0f, 0.0f);
	axis2.set(0.0f, 1.0f, 0.0f);
	rotateMatrix.transform( axis1);
	rotateMatrix.transform( axis2);

	// transform matrix for translation
	Point3f off = new Point3f( origin.x, origin.y, origin.z);
	// The whole transform is replaced, dropping the initial half-size shift.
	rotateMatrix.setTranslation( new Vector3f(off));

	// set tranform
	tg.setTransform( rotateMatrix);

	logger.debug( "axis1 & 2 after transformation: "+ axis1 +" "+ axis2);
    }

    // getters & setters
    Point3f getAxis1(){
	return axis1;
    }

    Point3f getAxis2(){
	return axis2;
    }

    TransformGroup getTransform() {
	return tg;
    }

    void setTransform( Transform3D t3d) {
	tg.setTransform(t3d);
    }
    
    /**
     * set transform of the plane by rotating
     * 
     * @param t3d Transform3D
     */
    void setTransformRot( Transform3D t3d) {
	// add to the branch group
	if (!visible) {
	    transformGroup.addChild( guidePlane);
	    visible = true;
	}

	// current transform
	Transform3D currtrans = new Transform3D();
	tg.getTransform( currtrans);

	// current transform matrix
	Matrix4d mat = new Matrix4d();
	currtrans.get( mat);
	// Translation is cleared so t3d turns the plane about its own origin, applied first in the
	// local frame.
	currtrans.setTranslation( new Vector3d( 0, 0, 0));
	
	currtrans.mul( currtrans, t3d);
	
	// new translation vector
	Point3f point = new Point3f(jusin);
	// The plane is placed at origin plus jusin, not at its previous position.
	point.add(origin);
    currtrans.setTranslation( new Vector3d(point));
    
	tg.setTransform( currtrans);

	// the stored normal follows the plane's rotation alone
	getNormalVector();
    }

    /**
     * remove the guide plane from the scene graph
     */
    void removeGuidePlane(){
	// After this, updateGuidePlane or setTransformRot adds the group back.
	guidePlane.detach();
	visible = false;
    }

    /**
     * return if this is visible in the scene graph
     *
     * @return visible or not
     */
    boolean isVisible() {
	return visible;
    }
}
