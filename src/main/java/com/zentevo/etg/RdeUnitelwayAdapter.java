package com.zentevo.etg;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import unnamed.Adapter;
import unnamed.ModbusValue;
import unnamed.View;
import unnamed.Model;
import unnamed.AddressList;
import unnamed.ModbusRequest;
import unnamed.ConnectionFactory;
import unnamed.Poller;
import unnamed.Connection;

/**
 *
 * This class is the process converting the Model into Unitelway
 * requests and Unitelway response into values into Model.
 *
 * Bindings between Modbus values and model is implemented in a Poller and
 * ModbusRequest instances.
 *
 * Bindings between Model and Modbus is implemented here with one way in
 * propertyChange function and other way in write function.
 *
 * A thread started in start reports the poller statistics and the received
 * values into the View.
 *
 * getModelCellValue function is used to get the Model value.
 *
 * public function: setModel, setView,
 * propertyChange, start, stop, dispose, isStarted, isReady
 **/
public class RdeUnitelwayAdapter implements PropertyChangeListener, Adapter {
    public static int maxItems = 6;

    public View view;

    public Model model;

    // modelRequests to Modbus request collection
    // key = station + type + address + optimizedFlag
    public Hashtable requests;

    public Poller poller;

    public Connection connection;

    public boolean running = false; // for the pollerThread

    public Thread reporter; // the reporting thread of the latest start

    public int state;

    public RdeUnitelwayAdapter self;

    public Hashtable pendingValues; // key > value
                                    // key = station + object name + address
    public Enumeration stations;

    public static final String[] TYPES = new String[] { "%MW", "%M", "%MD",
            "%MF", "%S", "%SW", "%KW", "%KD" };

    public static final String[] OBJECT_NAMES = new String[] {
            "READ_OBJECT_MW", "READ_OBJECT_M", "READ_OBJECT_MD",
            "READ_OBJECT_MF", "READ_OBJECT_S", "READ_OBJECT_SW",
            "READ_OBJECT_KW", "READ_OBJECT_KD", "INTERNAL_WORD",
            "INTERNAL_BIT", "INTERNAL_DWORD", "INTERNAL_DWORD", "SYSTEM_BIT",
            "SYSTEM_WORD", "CONSTANT_WORD", "CONSTANT_DWORD" };

    public static final String[] FORMATS = new String[] { "unsigned", "signed",
            "hexa", "bits", "ascii" };

    public RdeUnitelwayAdapter() {
        self = this;
        state = 0;
        requestCount = 0;
        errorCountdown = 0;
    }

    /**
     * instanciation of null fields for the MVC
     */
    public void setModel(Model model) {
        this.model = model;
    }

    public void setView(View view) {
        this.view = view;
    }

    /**
     * init the client : create a poller, a connection and the lists of requests
     */
    public void init() throws Exception {
        if (isReady())
            return;

        connection = ConnectionFactory.getConnection();

        poller = new Poller();

        requests = new Hashtable();

        pendingValues = new Hashtable();

        state = 1;
    }

    /**
     * Starts the poller and listen to any connection problems. - creates new
     * Poller - binds Model to Modbus values - creates thread reporting the
     * Poller statistics and the received values
     */
    public void start() throws Exception {
        // init returns at once when state is 1, so a restart after stop reuses the existing
        // connection, poller and tables.
        init();

        connection.connect(model.getTcpAddress());

        poller.setRate(model.getRate());

        try {
            bindModelToModbus();
        } catch (Exception e) {
            // A row that can't be bound leaves no request and no connection behind.
            clearRequestsSync();
            connection.close();
            requestCount = 0;
            throw e;
        }

        running = true;

        poller.start();

        // poller statistics and values reporting in GUI
        reporter = new Thread(new Runnable() {
            public void run() {
                // A stop and start within one sleep hands the reporting to the new thread.
                while (running && reporter == Thread.currentThread()) {
                    try {
                        // The thread sleeps for the model rate, capped at 1000 ms. It then pushes
                        // any rate change to the poller, so rate edits take effect while running.
                        if (model.getRate() > 1000)
                            Thread.sleep(1000);
                        else
                            Thread.sleep(model.getRate());

                        if (poller.getRate() != model.getRate())
                            poller.setRate(model.getRate());

                        self.view.displayStats(Integer
                                .toString(poller.getMinDuration())
                                + "ms", Integer.toString(poller
                                .getAverageDuration())
                                + "ms", Integer
                                .toString(poller.getMaxDuration()) + "ms");

                        // reset du message d'erreur
                        if (errorCountdown > 0) {
                            // errorCountdown counts reporting passes. A message shown on an error
                            // is cleared after 10 passes.
                            --errorCountdown;
                            if (errorCountdown == 0) // remet un message de vide
                                self.view.message("");
                        }

                        // update des modelvalues
                        synchronized (pendingValues) {
                            // Hashtable methods lock the table itself. Holding that lock keeps
                            // propertyChange from adding values between this loop and the clear.
                            // Values for rows the loop doesn't match are dropped by the clear.
                            for (int row = 0; row < model.getRowCount(); ++row) {
                                // seulement les lignes ayant un type
                                if (self.view.getViewCellValue(row, Rde.TYPE_COLUMN).length() > 0) {
                                    // pour le bind avec pendingValues
                                    String station = self.view.getViewCellValue(
                                            row, Rde.UNITID_COLUMN);
                                    String optimized = self.view.getViewCellValue(
                                            row, Rde.OPTIMIZE_COLUMN);
                                    int noOptimizeNum = 1;
                                    // The optimized column's "true" maps to 0 and anything else
                                    // to 1, mirroring bindModelToModbus.
                                    if (optimized.equals("true"))
                                    	noOptimizeNum = 0;
                                    // The key is station + object name + address, the same shape
                                    // propertyChange stores. The event's type must therefore equal
                                    // objectName for this row for its value to reach the view.
                                    String locationInPendingValue = station
                                    + objectName(
                                            self.view.getViewCellValue(
                                                    row, Rde.TYPE_COLUMN), noOptimizeNum);

                                    String key = locationInPendingValue
                                            + self.view.getViewCellValue(
                                                    row, Rde.ADDRESS_COLUMN);
                                    String newModelValue = (String) pendingValues
                                            .get(key);

                                    if (newModelValue != null) {
                                        // affecte le dernier element du buffer
                                        self.view.setViewCellValue(
                                                row, Rde.VALUE_COLUMN, newModelValue);
                                    }
                                 }
                            }
                            pendingValues.clear();
                        }
                    } catch (java.lang.InterruptedException ex) {
                    } catch (Exception ex) {
                        // A failure in one pass is shown, and the loop goes on while running is
                        // true.
                        errorCountdown = 10;
                        view.message(ex.getMessage());
                    }
                }
            }
        });
        reporter.start();

        // state is 0 when new, 1 when initialized or stopped, and 2 when started. The reporting
        // thread is already running when this check is made.
        if (state == 1) {
            state = 2;
            view.message("Started, number of requests = " + requestCount);
        } else
            stop();
    }

    /**
     * Stops the poller Clears the request lists and pendingValues and requests
     */
    public void stop() {
        if (!isStarted())
            return;

        // This ends the reporting loop after its current pass. The poller is stopped before its
        // requests are cancelled and before the connection is closed.
        running = false;

        poller.stop();

        clearRequestsSync();

        pendingValues.clear();

        requests.clear();

        connection.close();

        view.message("Stopped");

        state = 1;
         // On RAZ
        requestCount = 0;
    }

    /**
     * @return true if the adapter is started false otherwise
     */
    public boolean isStarted() {
        if (state == 2)
            return true;
        else
            return false;
    }

    /**
     * @return true if the adapter is initialized and not started
     */
    public boolean isReady() {
        if (state == 1)
            return true;
        else
            return false;
    }

    /**
     * not implemented
     */
    public void dispose() {
    }

    /**
     * Write a value into modbus server
     * checks the value against the type and format of the row
     * and writes it through the ModbusRequest bound to the row
     */
    public void write(Object modelRow,
                      String newValue
            ) throws Exception
    {
        String address = this.model.getModelCellValue(
                modelRow, "address");
        String type = this.model.getModelCellValue(
                modelRow, "type");
        String format = this.model.getModelCellValue(
                modelRow, "format");
        String station = this.model.getModelCellValue(
                modelRow, "station");
        String optimized = this.model.getModelCellValue(
                modelRow, "optimized");
        int noOptimizeNumber = 1;
        if (optimized.equals("true"))
        	noOptimizeNumber = 0;

        // on recupere la requete (cela suppose qu'une adresse appartient à une
        // seule requete)
        ModbusRequest request = (ModbusRequest) requests
        .get(station + type + address + noOptimizeNumber);

        // Controle la valeure a ecrire avant de l'envoyer
        if (type.equals("%MW") || type.equals("%SW")) {
            long[] values = new long[1];
            try {
                // The value is parsed as an int, so text outside the int range fails here. Only
                // "unsigned" and "signed" get a 16-bit range check; other formats pass any int.
                values[0] = Integer.parseInt(newValue);
                } catch (Exception ex) {
                    throw new Exception(
                    "Invalid value to write, only 16 bits value authorized");
            }
            if ((format).equals("unsigned")  &&
                    ((values[0] < 0) || (values[0] > 65535))) {
                throw new Exception(
                "Invalid value, only 16 bits unsigned value authorized");
            }
            if ((format).equals("signed")  &&
                    ((values[0] < -32768) || (values[0] > 32767))) {
                throw new Exception(
                "Invalid value, only 16 bits signed value authorized");
            }
            // All writes use objectName(type, 1), the second half of OBJECT_NAMES, whatever the
            // row's flag.
            request.getWriter()
            .write(objectName(type,1), station, 
                    Integer.parseInt(address), 1, values);
        }
        else
        {
            if (type.equals("%MD")) {
                long[] values = new long[1];
                try {
                    values[0] = Long.parseLong(newValue);
                    } catch (Exception ex) {
                        throw new Exception(
                        "Invalid value to write, only 32 bits value authorized");
                }
                // The unsigned 32-bit range is 0 to 4294967295; the signed one is the Java int
                // range.
                if ((format.equals("unsigned"))  &&
                        ((values[0] < 0) || (values[0] > 4294967295L))) {
                    throw new Exception(
                    "Invalid value, only 32 bits unsigned value authorized");
                }
                if ((format.equals("signed"))  &&
                        ((values[0] < -2147483648L)
                                || (values[0] > 2147483647L)))
                {
                    throw new Exception(
                    "Invalid value, only 32 bits signed value authorized");
                }
                request.getWriter()
                .write(objectName(type,1), station,
                        Integer.parseInt(address), 1, values);
                
            }
            else
            {
                // Of the remaining types only %M, %S and %MF are written. %KW, %KD and any other
                // type are refused, the same two constants that isTypeReadonly marks.
                if (type.equals("%M") || type.equals("%S"))
                {
                    long[] values = new long[1];
                    try {
                        values[0] = Long.parseLong(newValue);
                        // This exception is caught just below and replaced by one with the same
                        // message.
                        if (values[0] != 0  &&  values[0] != 1)
                            throw new Exception("Invalid value to write, only 0 or 1 authorized");
                        } catch (Exception ex) {
                            throw new Exception("Invalid value to write, only 0 or 1 authorized");
                    }
                    request.getWriter()
                    .write(objectName(type,1), station,
                            Integer.parseInt(address), 1, values);
                } else if (type.equals("%MF")) {
                    long[] values = new long[1];
                    try {
                        // The float is sent as its IEEE 754 bit pattern. Example: "1.0" gives
                        // 0x3F800000, i.e. 1065353216.
                        values[0] = Float.floatToIntBits (
                              Float.valueOf(newValue).floatValue());
                        } catch (Exception ex) {
                            throw new Exception("Invalid float value");
                    }
                    request.getWriter()
                    .write(objectName(type,1), station, 
                            Integer.parseInt(address), 1, values);
                } else
                    throw new Exception("Can't write this kind of value");

            }
        }
    }

    public int errorCountdown;

    public int requestCount;

    private int unitsPerAddress(int nbOfrequests, String type) {
        if (type.equals("%MW") || type.equals("%SW") || type.equals("%KW")
                || type.equals("%MD") || type.equals("%MF") || type.equals("%KD"))
            return nbOfrequests / 2;
        else if (type.equals("%M") || type.equals("%S"))
            return nbOfrequests * 8;
        else
            return 1;
    }

    /**
     * Bit counts round up to whole bytes, so 9 bits give 2 bytes. Unknown types give 0 bytes.
     */
    private int byteLength(int nbOfUnits, String type) {
        if (type.equals("%MW") || type.equals("%SW") || type.equals("%KW")
                || type.equals("%MD") || type.equals("%MF") || type.equals("%KD"))
            return nbOfUnits * 2;
        else if (type.equals("%M") || type.equals("%S")) {
            int nbBytes = nbOfUnits / 8;
            if (nbOfUnits % 8 != 0)
                nbBytes++;
            return nbBytes;
        } else
            return 0;
    }

    private boolean isWordType(String type) {
        if (type.equals("%MW") || type.equals("%SW") || type.equals("%KW")
                || type.equals("%MD") || type.equals("%MF") || type.equals("%KD"))
            return true;
        else
            return false;
    }

    /**
     * Scans model reading and finds all the requests then create ModbusRequest
     * @throws Exception
     *             exceptions from createRequest
     */
    public void bindModelToModbus() throws Exception {
        int modelRowCount = model.getRowCount();

        // With no rows no request is built, and requestCount stays 0.
        if (modelRowCount == 0)
            return;
        Object modelRow = null;

        Integer firstAddressInRequest = null;
        Integer previousAddress = null;
        int step = 0;
        int rowIndexInRequest = 0;
        AddressList addressList = new AddressList();

        String modelStation;
        String modelType;
        String modelAddress;
        String modelMaxBytes;
        String modelOptimized;

        stations = stationNames().elements();
        while (stations.hasMoreElements()) {
            String station = (String) stations.nextElement();
            int computedMaxBytes = 128; 
            // valeur par defaut

            for (int typeIndex = 0; typeIndex < TYPES.length; typeIndex++) {
                // boucle de 0 à 1 pour determiner s'il doit faire des requetes pour
                // chaque adresse (noOptimizeNumber, flag a 1) ou requete groupée
                // (optimized, = 0)
                for (int noOptimizeNumber = 0; noOptimizeNumber 
                            <= 1; noOptimizeNumber++) {
                    // initialize la liste des modelRows pour l'iteration sur la
                    // station et le type.
                    for (int row = 0; row < modelRowCount; ++row) {
                        modelRow = model.getModelRowNode(row);
                         modelStation = model.getModelCellValue(
                                modelRow, "station");
                         modelType = model.getModelCellValue(
                                modelRow, "type");
                         modelAddress = model.getModelCellValue(
                                modelRow, "address");
                         modelMaxBytes = model.getModelCellValue(
                                modelRow, "maxbytes");
                         modelOptimized = model.getModelCellValue(
                                modelRow, "optimized");

                        // on recupere le nombre d'octets le plus petit possible
                        try{
                        	// computedMaxBytes only ever decreases. It becomes the smallest
                        	// numeric "maxbytes" among all rows scanned, not just this station's
                        	// rows. Blank or non-numeric values are skipped by the catch. It
                        	// restarts at 128 for each station.
                        	if ((computedMaxBytes > Integer.parseInt(modelMaxBytes)))
                        	{
                        		computedMaxBytes = Integer.parseInt(modelMaxBytes);
                        	}
                        } catch (Exception ex){
                        	
                        }
                        
                        // cherche la modelRow pour la station nomée et le type
                        // binaire en cour d'iteration

                        if ((modelStation != null 
                                && !modelStation.equals(""))
                                && modelStation.equals(station)
                                && modelType.equals(TYPES[typeIndex])
                                && (modelAddress != null && !modelAddress
                                        .equals(""))) 
                        {
                            // comparaison de la valeure au flag noOptimize
                            // et l'ajouter dans addressList des qu'il est
                            // identique
                            int noOptimizeNumberItem = 1;
                            // The "optimized" column is inverted into the flag: "true" means 0
                            // (grouped) and anything else means 1 (one request per address). write
                            // and the reporting thread must apply the same mapping or their keys
                            // won't match.
                            if (modelOptimized.equals("true"))
                            	noOptimizeNumberItem = 0;
                            
                            if (noOptimizeNumber == noOptimizeNumberItem)
                            {
                                addressList.addElement(new Integer(modelAddress));
                            }
                        }
                    } // end of for row

                    addressList.sort();
                        // we loop through addressList to regroup contiguous
                        // addresses
                        for (int i = 0; i < addressList.size(); i++) {
                            Integer address = (Integer) addressList.elementAt(i);
                            // For grouped requests the allowed gap is unitsPerAddress(maxItems).
                            // With maxItems 6 that is 3 addresses for word types and 48 for bit
                            // types.
                            int lastStep = 0;

                            // determine le saut de modelValues autorisé
                            if (noOptimizeNumber == 0)
                                lastStep = computeStep(previousAddress, address,
                                        unitsPerAddress(
                                                maxItems, TYPES[typeIndex]));
                            else{
                            	// bits are grouped within the same byte (address/8)
                            	// words get one request per address
								if (!isWordType(TYPES[typeIndex])) {
									lastStep = compareAddresses(previousAddress, address);
								} else {
									// Without grouping, each distinct word address gets its own
									// request. -1 forces a split and 0 skips a repeated address.
									if (previousAddress == null) {
										lastStep = 1;
									} else {
										if (address.intValue() == previousAddress.intValue()) {
											lastStep = 0;
										} else {
											lastStep = -1;
										}
									}
								}
                            }

                            // une adresse deja prise en compte est ignoree
                            if (lastStep != 0)
                            {
                                // step counts the whole span from the first address, gaps
                                // included, so the size check also covers addresses nobody asked
                                // for. Example: grouped words at 10 and 12 give steps 1 then 2, a
                                // span of 3 and 6 bytes. A request grows only while it stays
                                // within computedMaxBytes minus 2. With the default 128 that is
                                // 126 bytes, i.e. 63 words or 1008 bits. A negative step or an
                                // oversized span closes the current request and opens a new one at
                                // this address.
                                int requestBytes = byteLength(step + lastStep,
                                        TYPES[typeIndex]);
                                // la taille max de reponse Modbus RDE, au cas ou cela serait inférieur à 128 ;-)
                                if (lastStep > 0  &&  requestBytes <= computedMaxBytes-2) {
                                    step = step + lastStep;
                                    if (firstAddressInRequest == null)
                                        firstAddressInRequest = address;
                                    previousAddress = address;
                                } else {
                                    // Create a request for addresses from
                                    // rowIndexInRequest to i-1
                                    ModbusRequest r = createRequest(poller,
                                            TYPES[typeIndex],station, noOptimizeNumber,
                                            rowIndexInRequest, firstAddressInRequest
                                                    .intValue(), step);
                                    requests.put(modelRow, r);

                                    // new request : new bound modelRow and station
                                    // station is still the same one ;-)

                                    step = 1;
                                    // rowIndexInRequest is the position in the sorted address
                                    // list, passed to the new request as its start row index.
                                    rowIndexInRequest = i;
                                    previousAddress = address;
                                    firstAddressInRequest = address;
                                }
                            }
                        }
                        // request for the remaining addresses
                        if (step > 0) {
                            ModbusRequest r = createRequest(poller,
                                                        TYPES[typeIndex],
                                                        station, noOptimizeNumber,
                                                        rowIndexInRequest,
                                                        firstAddressInRequest
                                                            .intValue(), step);
                            requests.put(modelRow, r);
                        }
                    
                    // These are reset for each (type, flag) pass, so a request never spans two
                    // types, two flags or two stations.
                    addressList.removeAllElements();
                    firstAddressInRequest = null;
                    previousAddress = null;
                    step = 0;
                }
            }
        }
    }

    //returns the step as number of bit
    private int compareAddresses(Integer previousAddress, Integer address) {
    	// addresses in the same byte (address/8) are grouped
    	if (previousAddress == null)
    	{
    		return 1;
    	} else {
    		// Bits are grouped only inside one byte (address / 8). Example: 17 and 19 share byte 2
    		// and give step 2. 7 and 8 fall in bytes 0 and 1 and give -1, which starts a new
    		// request.
    		if (address.intValue()/8 == previousAddress.intValue()/8) {
    			return address.intValue() - previousAddress.intValue();
    		} else {
    			return -1;
    		}
    	}
    }

	private int computeStep(Integer previousAddress, Integer address,
            int maxBytes) {
        // Addresses arrive after addressList.sort(). A repeated address yields 0 from the
        // difference below, which the caller treats as already covered.
        if (previousAddress == null)
            return 1;
        else if (address.intValue() <= (previousAddress.intValue() + maxBytes))
            return (address.intValue() - previousAddress.intValue());
        else if (address.intValue() == previousAddress.intValue())
            return 0;
        else
            return -1;
    }

    /**
     * Create a request with the saved parameters
     * @param poller
     *            poller sending the request
     * @throws Exception
     *             if the type is unknown
     */
    private ModbusRequest createRequest(Poller poller, String type,
            String station, int noOptimizeNumber,  int startRowIndex, int address,
            int step) throws Exception {
        ModbusRequest request = new ModbusRequest(
                startRowIndex, station);

        request.setLink(connection.getLink());
        request.addListener(this);

        // root of the keys
        String rootKey = station + type;

        for (int i = 0; i < step; i++) {
            // Every address in the span is bound to this request under station + type + address +
            // flag, gaps left by grouping included, so write finds the request for any of them.
            // Example: start 10, step 3, station "1", type "%MW", flag 0 registers "1%MW100",
            // "1%MW110" and "1%MW120".
            requests.put(rootKey + Integer.toString(address + i)+noOptimizeNumber,
                    request);
        }
        
        request.setObject( objectName(type,noOptimizeNumber), address,
                step);
        request.setPoller(poller);

        // requestCount is shown by start and reset to 0 by stop.
        ++requestCount;

        return request;
    }

    
    private synchronized void clearRequestsSync() {
        clearRequests();
    }

    
    /**
     * This shares the adapter lock with propertyChange, so no event is handled while requests are
     * cancelled and unhooked.
     */
    private synchronized void clearRequests() {
        Enumeration enRequest = requests.elements();
        while (enRequest.hasMoreElements()) {
            ModbusRequest request = (ModbusRequest) enRequest.nextElement();
            request.cancel();
            request.removeListener(this);

        }
        requests.clear();
    }

    public synchronized void propertyChange(PropertyChangeEvent evt) {
        String propName = evt.getPropertyName();
        ModbusValue newValueObj = (ModbusValue) evt.getNewValue();
        long[] newValue = newValueObj.getValues();
        int address = newValueObj.getAddress();
        String key = newValueObj.getStation() + newValueObj.getType();

        // View values
        if (propName == "VALUE") {
            int nbItems = newValueObj.getCount();

                String rootKey = key;

                // Each address keeps only its latest value until the reporting thread drains the
                // table.
                for (int value = 0; value < nbItems; value++) {
                    // enregistre (ou ecrase si déjà enregistré) l'element
                    pendingValues.put(rootKey
                            + Integer.toString((address + value)), 
                            String.valueOf(newValue[value]));
                }
        }

        // Erreur de communication
        else if (propName == "COM_ERROR") {
            self.view
                    .message("Com Error for station: " + newValueObj.getStation() + ", type: "
                            + newValueObj.getType() + ", address: " + address);
            
            // efface l'affichage apres 10 tours du thread
            errorCountdown = 10; 

            // update les valeures qui ont du reponse
            int nbItems = newValueObj.getCount();
                String rootKey = key;
                // Every address of the failed request is marked "?????", so the view shows it as
                // unknown on the next pass.
                for (int value = 0; value < nbItems; value++)
                    pendingValues.put(rootKey
                            + Integer.toString((address + value)), "?????");

        } else if (propName == "NO_CONNECTION") {
            // efface l'affichage apres 10 tours du thread
            self.view.message("No TCP connection : trying to reconnect...");
            errorCountdown = 10;
            connection.reconnect();
        }
    }

    /**
     * Station names are collected without duplicates, in first-seen order. Each one gets its own
     * pass in bindModelToModbus.
     */
    private Vector stationNames() {
        Vector v = new Vector();
        for (int row = 0; row < model.getRowCount(); ++row) {
            Object r = model.getModelRowNode(row);
            String stationName = model.getModelCellValue(
                    r, "station");
            if (!v.contains(stationName)) // stationName not found add
                                          // it
                v.addElement(stationName);
        }
        return v;
    }

    private String objectName(String type, int noOptimize) throws Exception {
        // The second half of OBJECT_NAMES is chosen by the flag, at index = type index + flag * 8.
        // Example: "%MD" with flag 0 gives index 2, "READ_OBJECT_MD"; with flag 1 it gives 2 + 8 =
        // 10, "INTERNAL_DWORD". An unknown type throws from getIndex.
        return OBJECT_NAMES[getIndex(type) + (noOptimize)*TYPES.length];
    }

    public int getIndex(String type) throws Exception {
        for (int i = 0; i < TYPES.length; i++) {
            if (TYPES[i].equals(type)) {
                return i;
            }
        }
        throw new Exception("type unknown: " + type);
    }

    public static int getIndexFormat(String format) {
        for (int i = 0; i < FORMATS.length; i++) {
            if (FORMATS[i].equals(format)) {
                return i;
            }
        }
        // An unknown format falls back to index 0, "unsigned".
        return 0;
    }

    public boolean isTypeReadonly(String inType) {
        if(inType.equals("%KW") || inType.equals("%KD") ) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * write applies no format range check to these types.
     */
    public static boolean isTypeFormatDisable(String inType) {
        if(inType.equals("%MF") 
        || inType.equals("%S")
        ||inType.equals("%M")) {
            return true;
        }
        else {
            return false;
        }
    }

    public static boolean isTypeOptimizeDisable(String inType) {
    	return false;
    }

}
