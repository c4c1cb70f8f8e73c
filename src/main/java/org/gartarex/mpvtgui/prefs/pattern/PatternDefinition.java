/*
 * Holds one pattern as a name plus a list of doubles, with a changed flag that the data-taking
 * constructors and setters raise so a manager knows to persist it. toString writes the name and
 * values as one comma-separated line, and the String[] constructor reads such a line back once it
 * has been split. getSmoothedPattern resamples the values to another count while keeping their
 * sum, and the static helpers rank values into index order.
 */
package org.gartarex.mpvtgui.prefs.pattern;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class PatternDefinition implements IPatternDefinition {
    protected String _patternName = "unknown";
    protected boolean _isChanged = false;
    protected List<Double> _pattern = new ArrayList<Double>();        //percentile values by ordinal order

    public PatternDefinition()
    {
        //default
    }
    
    /**
     * Keeps the given list itself rather than a copy, and marks the definition changed so it is
     * saved.
     */
    public PatternDefinition(String name, List<Double> pattern) {
        _patternName = name;
        _pattern = pattern;
        _isChanged = true;
    }

    /**
     * The values are copied into this instance's own list, so later edits to either list do not
     * reach the other; the copy is marked changed.
     */
    public PatternDefinition(PatternDefinition patternDefToClone) {
        _patternName = patternDefToClone._patternName;
        _isChanged = true;
        _pattern.addAll(patternDefToClone._pattern);
    }

    /**
     * sParts[0] is the name and each later part is one value; parts that do not parse as a double
     * are skipped, so empty or non-numeric parts add nothing, and the changed flag stays false.
     */
    public PatternDefinition(String[] sParts) throws Exception {
        _patternName = sParts[0];
        for (int i = 1; i < sParts.length; i++) {
            try {
                _pattern.add(Double.parseDouble(sParts[i]));
            } catch (NumberFormatException ex) {
            }
        }

    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Each value is followed by a comma, giving "p,0.2,0.8," for name p and values 0.2 and
        // 0.8.
        sb.append(_patternName).append(",");
        for (Double d : _pattern) {
            sb.append(d).append(",");
        }
        return sb.toString();
    }

    @Override
    public String getPatternName() {
        return _patternName;
    }

    public void setPatternName(String scaleName) {
        // Only a real change of name raises the flag; setting the same name leaves it untouched.
        if (!_patternName.equals(scaleName)) {
            setChanged(true);
        }
        _patternName = scaleName;
    }

    @Override
    public boolean isChanged() {
        return this._isChanged;
    }

    @Override
    public void setChanged(boolean changed) {
        this._isChanged = changed;
    }

    @Override
    public IPatternDefinition clone(String newName) {
        // The copy constructor supplies an independent list and the changed flag, and then only
        // the name is replaced.
        PatternDefinition d = new PatternDefinition(this);
        d._patternName = newName;
        return d;
    }

    @Override
    public int getOrdinalCount() {
        return _pattern.size();
    }

    @Override
    public void setPattern(List<Double> pattern) {
        // Compared by reference: passing the list already held does not raise the flag, even if
        // its contents were edited in place.
        if (this._pattern != pattern) {
            _pattern = pattern;
            _isChanged = true;
        }
    }

    @Override
    public List<Double> getPattern() {
        return _pattern;
    }

    @Override
    public List<Double> getSmoothedPattern(int ordinalCount) {
        // When the count already matches, this returns an unmodified copy, so callers can edit the
        // result freely.
        if (ordinalCount == _pattern.size()) {
            return new ArrayList<Double>(_pattern);
        }

        // dCum[k] is the sum of the first k values, so values 1,2,3 give 0,1,3,6.
        double[] dCum = new double[_pattern.size() + 1];
        dCum[0] = 0;
        for (int i = 1; i < dCum.length; i++) {
            dCum[i] = dCum[i - 1] + _pattern.get(i - 1);
        }
        List<Double> d = new ArrayList<>();
        for (int i = 0; i < ordinalCount; i++) {

            // Position i+1 of ordinalCount is mapped onto the cumulative scale and interpolated
            // linearly between its neighbours, with pLo weighting idxHi and pHi weighting idxLo.
            // With values 1,2,3 and ordinalCount 2, indexVal 1.5 gives 0.5*1+0.5*3=2, and indexVal
            // 3 gives 6.
            double indexVal = ((double) (dCum.length - 1) * (i + 1)) / ordinalCount;
            int idxLo = (int) Math.round(Math.floor(indexVal));
            int idxHi = (int) Math.round(Math.ceil(indexVal));

            double pLo = indexVal - (double) idxLo;
            double pHi = 1.0 - (indexVal - (double) idxLo);

            d.add(pHi * dCum[idxLo] + pLo * dCum[idxHi]);
        }
        // Running backwards turns the cumulative points into per-ordinal amounts, here turning 2
        // and 6 into 2 and 4, so the total of 6 is kept.
        for (int i = d.size() - 1; i > 0; i--) {
            d.set(i, d.get(i) - d.get(i - 1));
        }
        return d;
    }

    /**
     * Boxes the array into a list and delegates to the List overload; the int overload below does
     * the same.
     */
    public static int[] convertPatternToOrdinalOrder(double[] pattern, int ordinalsToReturn, boolean lo2hi) throws Exception {
        List<Number> n = new ArrayList<>();
        for (double p : pattern) {
            n.add(p);
        }
        return convertPatternToOrdinalOrder(n, ordinalsToReturn, lo2hi);
    }

    public static int[] convertPatternToOrdinalOrder(int[] pattern, int ordinalsToReturn, boolean lo2hi) throws Exception {
        List<Number> n = new ArrayList<>();
        for (int p : pattern) {
            n.add(p);
        }
        return convertPatternToOrdinalOrder(n, ordinalsToReturn, lo2hi);
    }

    /**
     * Returns the indices of the first ordinalsToReturn values, in ascending order of value when
     * lo2hi is true and descending otherwise; for 0.3,0.1,0.5 with 2 requested this gives 1,0
     * ascending and 2,0 descending.
     */
    public static int[] convertPatternToOrdinalOrder(List<? extends Number> pattern, int ordinalsToReturn, boolean lo2hi) throws Exception {
        TreeMap<Number, Integer> order = new TreeMap<>();

        if (ordinalsToReturn > pattern.size()) {
            throw new Exception("Cannot create an ordinal order for the requested number of ordinals. Pattern is too small.");
        }
        // The TreeMap is keyed on the value, so equal values would overwrite each other's index;
        // that case is rejected instead.
        for (int i = 0; i < pattern.size(); i++) {
            if (order.containsKey(pattern.get(i)) == true) {
                throw new Exception("Cannot create order for a pattern with non-unique values.");
            }
            order.put(pattern.get(i), i);
        }
        int[] ordinalOrder = new int[ordinalsToReturn];
        int i = 0;
        for (Map.Entry<Number, Integer> entry : (lo2hi == true ? order.entrySet() : order.descendingMap().entrySet())) {
            ordinalOrder[i++] = entry.getValue();
            if (i == ordinalsToReturn) {
                break;
            }
        }
        return ordinalOrder;

    }
}
