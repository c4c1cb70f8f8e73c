package org.gartarex.mpvtstorms.hmr52;

/**
 * Implementations of this interface orchestrate the workflow of the analysis engine and are where algorithms
 * to find refined estimates of values can be developed.
 * 
 */
public interface IStormController {

    /**
     * Returns information about the analysis point to be computed. The storm analysis engine
     * will coordinate the allocation points to compute and the IO for writing/reading data 
     * from each no-data coordinate computation.
     *
     * @param pso
     * @param lastSapti
     * @return SAPTI corresponding to the last requested point. The engine
     * re-uses the object returned, so if the object is not encapsulating
     * information for coordinating the order in which points are selected it may
     * not be possible to coordinate which point was last computed.  When you see
     * this SAPTI object again, return the corresponding azimuth, volume, surface area,
     * etc. to the engine to record.
     */
    public StormAnalysisPatternTaskInfo getComputationPoint(StormAnalysisOptions pso, StormAnalysisPatternTaskInfo lastSapti);

    /**
     * Call-back that allows the controller to receive the output data from the engine's processing,
     * mapped back to the point object (so the controller can associate the point back to the point
     * class of interest that correlates to the control algorithms)
     *
     * @param sapti The object that was returned from getComputationPoint
     * @param azimuth azimuth used in computation
     * @param volume volume at the point specified
     * @param stormSize storm size at the point specified
     */
    public void setComputationPointResults(StormAnalysisPatternTaskInfo sapti, double azimuth, double volume, double stormSize);
}
