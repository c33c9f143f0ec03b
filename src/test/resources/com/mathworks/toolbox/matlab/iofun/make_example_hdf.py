# Makes example.hdf, the HDF4 test file of the HDF import tests, with Debian's python3-hdf4:
#   /usr/bin/python3 make_example_hdf.py
# Two scientific data sets: temperature (float32, 4 x 6, lat x lon) = 10*row + col + 0.5 (rows
# and columns counted from 1), and counts (int16, 10 values on bin) = k*k (k from 0); one Vdata,
# stations, with the fields id (int32) = 101..105 and depth (float32) = 1.5*record (from 1).
from pyhdf.SD import SD, SDC
from pyhdf.HDF import HDF, HC
import pyhdf.VS

sd = SD('example.hdf', SDC.WRITE | SDC.CREATE | SDC.TRUNC)
t = sd.create('temperature', SDC.FLOAT32, (4, 6))
t.dim(0).setname('lat')
t.dim(1).setname('lon')
t.units = 'degC'
t[:] = [[10.0 * r + c + 0.5 for c in range(1, 7)] for r in range(1, 5)]
t.endaccess()
n = sd.create('counts', SDC.INT16, (10,))
n.dim(0).setname('bin')
n[:] = [k * k for k in range(10)]
n.endaccess()
sd.end()

f = HDF('example.hdf', HC.WRITE)
vs = f.vstart()
v = vs.create('stations', (('id', HC.INT32, 1), ('depth', HC.FLOAT32, 1)))
v.write([[100 + k, 1.5 * k] for k in range(1, 6)])
v.detach()
vs.end()
f.close()
