package org.gartarex.mpvtgui.prefs.palette;

/**
 * Implementation of IScaleDefinition interface
 * Class stores All data related to application of the explicit category scale definition
 * 
 */
public class ExplicitScaleDefinition implements IScaleDefinition {
    /**
     * The second field "yes" names no PaletteLevelExceedanceRule constant, so parsing this string
     * keeps the RecycleColorPalette default.
     */
    public static final String DEFAULTCALEDEFINITION = "explicit, yes, .001, .01, .1, 1, 10, 100, 1000, 10000";

    /**
     * Scale name.
     */
    protected String _scaleName = "unknown";

    /**
     * Boolean flags to indicate that scale was modified.
     */
    protected boolean _isChanged = false;

    /**
     * Rule definition of how to apply color to the largest computed top levels,
     * that are beyond the specified number of levels in the associated color
     * palette.
     */
    private PaletteLevelExceedanceRule _paletteLevelExceedanceRule = PaletteLevelExceedanceRule.RecycleColorPalette;

    /**
     * The scale boundaries, which getScale reads in ascending order. The String[] constructor
     * always leaves at least two.
     */
    private double[] _explicitScale = null;
    
   /**
     * Default constructor
     */
    public ExplicitScaleDefinition() {
        _explicitScale = new double[2];
        _explicitScale[0] = 0.;
        _explicitScale[1] = 100.;
    }

    /**
     * Constructor
     * @param name name of the scale
     */
    public ExplicitScaleDefinition(String name) {
        // Runs the default constructor first, so a new named scale starts as 0 and 100 and is
        // marked as changed.
        this();
        _scaleName = name;
        _isChanged = true;
    }

    /**
     * Clone constructor
     * @param scaleDefToClone scale to clone from
     */
    public ExplicitScaleDefinition(ExplicitScaleDefinition scaleDefToClone) {
        _scaleName = scaleDefToClone._scaleName;
        _isChanged = true;
        _paletteLevelExceedanceRule = scaleDefToClone._paletteLevelExceedanceRule;
        // Copied so that edits to the clone's array leave the source untouched.
        _explicitScale = scaleDefToClone._explicitScale.clone();
    }

    /**
     * Constuctor to create from array of strings.
     * 
     * @param scaleName name of the scale
     * @param sParts string parts to parse
     * @throws Exception if string could not be parsed
     */
    public ExplicitScaleDefinition(String scaleName, String[] sParts) throws Exception {
        _scaleName = scaleName;

        // Parts are the type, the rule, then the values, so four parts give the minimum of two
        // values. The type in part 0 is not checked.
        if (sParts.length < 4) {
            throw new Exception(this.getScaleType().toString()
                    + " scale definitions "
                    + "must contain the scale type, whether to recycle the "
                    + "color palette and at least 2 scale values");
        }
        // valueOf needs an exact constant name; anything else keeps RecycleColorPalette.
        try {
            _paletteLevelExceedanceRule = PaletteLevelExceedanceRule
                    .valueOf(sParts[1]);
        } catch (Exception ignored) {
        }
        // Every part after the rule is a value, and a non-number throws NumberFormatException out
        // of the constructor.
        _explicitScale = new double[sParts.length-2];
        for(int i = 0; i < sParts.length-2; i++) {
            _explicitScale[i] = Double.parseDouble(sParts[i+2]);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.getScaleType().toString()).append(",");
        sb.append(this.getPaletteLevelExceedanceRule().toString()).append(",");
        for(int i = 0; i < this.getExplicitScale().length; i++) {
            sb.append(this.getExplicitScale()[i]).append(",");
        }
        return sb.toString();
    }


    /**
     * Get scale to apply - list of double values to define the attribute scale
     * 
     * @param minValue scale minimum
     * @param maxValue scale maximum
     * @param maxLevelsToReturn maximum return levels
     * @return array of double values defining scale
     */
    @Override
    public double[] getScale(double minValue, double maxValue, int maxLevelsToReturn) {
        double[] d;
        // Trims only when there are more boundaries than levels asked for. It keeps values up to
        // the first one at or above maxValue and ignores minValue. Example: .001 to 10000 (8
        // values), maxValue 50 and 3 levels give .001 through 100.
        if(maxLevelsToReturn < _explicitScale.length - 1) {
            int begIdx = 0;
            int endIdx;
            for(endIdx = _explicitScale.length - 1; endIdx > 0 && !(_explicitScale[endIdx-1] < maxValue); endIdx--);
            d = new double[endIdx-begIdx+1];
            for(int i = begIdx; i <= endIdx; i++) {
                d[i-begIdx] = _explicitScale[i];
            }
        } else {
            // A copy, so callers cannot alter the stored scale through the result.
            d = _explicitScale.clone();
        }
        return d;
    }

    /**
     * Get scale name.
     * 
     * @return the scale name
     */
    @Override
    public String getScaleName() {
        return _scaleName;
    }

    /**
     * Set scale name.
     * 
     * @param scaleName the scale name to set
     */
    public void setScaleName(String scaleName) {
        if (!_scaleName.equals(scaleName)) {
            this.setChanged(true);
        }
        this._scaleName = scaleName;
    }

    /**
     * Get scale type.
     * 
     * @return {@link AttributeType} attribute type enumeration.
     */
    @Override
    public AttributeType getScaleType() {
        return AttributeType.Explicit;
    }

    @Override
    public boolean isChanged() {
        return _isChanged;
    }

    @Override
    public void setChanged(boolean changed) {
        this._isChanged = changed;
    }

    @Override
    public IScaleDefinition clone(String newName) {
        ExplicitScaleDefinition d = new ExplicitScaleDefinition(this);
        d._scaleName = newName;
        return d;
    }

    @Override
    public PaletteLevelExceedanceRule getPaletteLevelExceedanceRule() {
        return this._paletteLevelExceedanceRule;
    }

    @Override
    public void setPaletteLevelExceedanceRule(
            PaletteLevelExceedanceRule paletteLevelExceedanceRule) {
        if (this._paletteLevelExceedanceRule != paletteLevelExceedanceRule) {
            this._paletteLevelExceedanceRule = paletteLevelExceedanceRule;
            setChanged(true);
        }
    }
    
    /**
     * Returns the stored array itself, so writing into it changes the scale without setting the
     * changed flag.
     */
    public double[] getExplicitScale() {
        return _explicitScale;
    }
    
    public void setExplicitScale(double [] explicitScale) {
        this.setChanged(true);
        this._explicitScale = explicitScale;
    }
}
