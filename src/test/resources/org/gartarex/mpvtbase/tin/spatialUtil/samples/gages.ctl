* Gage2Tin control file: five gages, hourly TINs for 01Jan2010 01:00-03:00 GMT
* Output: give -outFileMask (file mask; tin or hrap grids) or -dssOut (DSS file; hrap or shg grids) on the command line
DSSFile: gages.dss
GridType: tin
GridBounds: -97.0 35.0 -96.5 35.5
OutPath: /BASIN/GRID/PRECIP//1HOUR/G2T/
OutUnits: MM
TimeStep: 60
TimeStart: 01Jan2010 0000
TimeEnd: 01Jan2010 0300
Gage: G1, -97.0, 35.0
Path: /BASIN/G1/PRECIP-INC//1HOUR/OBS/
TimeZone: GMT, N
Gage: G2, -96.5, 35.0
Path: /BASIN/G2/PRECIP-INC//1HOUR/OBS/
TimeZone: GMT, N
Gage: G3, -97.0, 35.5
Path: /BASIN/G3/PRECIP-INC//1HOUR/OBS/
TimeZone: GMT, N
Gage: G4, -96.5, 35.5
Path: /BASIN/G4/PRECIP-INC//1HOUR/OBS/
TimeZone: GMT, N
Gage: G5, -96.75, 35.25
Path: /BASIN/G5/PRECIP-INC//1HOUR/OBS/
TimeZone: GMT, N
EndFile:
