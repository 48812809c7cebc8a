package com.norsarel.asr;

import com.norsarel.cem.loyalty.Loyalty;
import com.norsarel.cem.loyalty.LoyaltyClientVersion;
import com.norsarel.cem.loyalty.LoyaltyPortType;
import com.norsarel.cem.loyalty.ObjectFactory;
import com.norsarel.cem.loyalty.xsd.IdChanged;
import com.norsarel.cem.loyalty.xsd.UpdateLoyaltyCustomerResponse;
import com.norsarel.jutils.Version;

import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;
import javax.xml.ws.BindingProvider;

/**
 * This class is used to connect to NCR CEM and invoke the operations that allows
 * to get information about customers. NCR CEM SOAP web services will be
 * requested in order to perform these tasks.
 *
 */
public class LoyaltyConnection_1_25_0 implements Serializable, ILoyaltyConnection {

    /** Connection to server. */
    private transient LoyaltyPortType connection;

    
    /**
     * Connects to NCR CEM server.
     *
     * @param wsdl NCR wsdl url
     * @param serviceName the service name
     */
    @Override
    public void connect(URL wsdl, QName serviceName) {
        Loyalty service = new Loyalty(wsdl, serviceName);
        // Each call builds a new service and replaces any endpoint that was already held.
        connection = service.getLoyaltyHttpSoap11Endpoint();
    }

    /**
     * Connects to NCR CEM server.
     */
    @Override
    public void connect() {
        // This uses the default WSDL location and service name set up in the generated Loyalty
        // class.
        Loyalty service = new Loyalty();
        connection = service.getLoyaltyHttpSoap11Endpoint();
    }

    /**
     * Create a {@link InvoiceCustomerQueryResponse} from a instance of the XSD which represents it.
     *
     * @param response  {@link com.norsarel.cem.loyalty.xsd.InvoiceCustomerQueryResponse}
     * @return          if the response is not null <code>new {@link InvoiceCustomerQueryResponse} (response)</code>
     *                  otherwise null
     */
    private static InvoiceCustomerQueryResponse
        create(com.norsarel.cem.loyalty.xsd.InvoiceCustomerQueryResponse response) {
        if (response == null) {
            return null;
        }
        return new InvoiceCustomerQueryResponse(response);
    }
    
    /**
     * Create invoice customer query response.
     *
     * @return  the invoice customer query response
     */
    @Override
    public
        IInvoiceCustomerQueryResponse createInvoiceCustomerQueryResponse() {
        return new InvoiceCustomerQueryResponse();
    }
    /**
     * Create a {@link LoyaltyQueryResponse} from a instance of the XSD which represents it.
     * 
     * @param response  {@link com.norsarel.cem.loyalty.xsd.LoyaltyQueryResponse}
     * @return          if the response is not null <code>new {@link LoyaltyQueryResponse} (response)</code>
     *                  otherwise null 
     */
    private static ILoyaltyQueryResponse 
        create(com.norsarel.cem.loyalty.xsd.LoyaltyQueryResponse response) {
        if (response == null) {
            return null;
        }
        return new LoyaltyQueryResponse(response);
    }

    /**
     * Creates loyalty query response.
     *
     * @return  the loyalty query response
     */
    @Override
    public ILoyaltyQueryResponse createLoyaltyQueryResponse() {
        return new LoyaltyQueryResponse();
    }

    /**
     * Create a {@link OperationResponse} from a instance of the XSD which represents it.
     * 
     * @param response  {@link com.norsarel.cem.loyalty.xsd.OperationResponse}
     * @return          if the response is not null
     *                  <code>new {@link OperationResponse} (response)</code>
     *                  otherwise null 
     */
    private static
    IOperationResponse create(com.norsarel.cem.loyalty.xsd.OperationResponse response) {
        // Only a null reply maps to null. Otherwise the wrapper carries the service's error code
        // and message as they are.
        if (response == null) {
            return null;
        }
        return new OperationResponse(response);
    }
    /**
     * Create a {@link UpdateLoyaltyResponse} from a instance of the XSD which represents it.
     * 
     * @param response  {@link com.norsarel.cem.loyalty.xsd.UpdateLoyaltyCustomerResponse}
     * @return          if the response is not null <code>new {@link UpdateLoyaltyResponse} (response)</code>
     *                  otherwise null 
     */
    private static
    IUpdateLoyaltyResponse create(UpdateLoyaltyCustomerResponse response) {
        if (response == null) {
            return null;
        }
        return new UpdateLoyaltyResponse(response);
    }
    
    /**
     * Create the customer XML data element of an update loyalty customer request.
     * 
     * @param customerXmlData  {@link String} with the customer XML data
     * @return          the {@link JAXBElement} wrapping the customer XML data
     */
    @Override
    public JAXBElement<String> createUpdateLoyaltyCustomerCustomerXmlData(String customerXmlData) {
    	ObjectFactory cem = new ObjectFactory();
    	return cem.createUpdateLoyaltyCustomerCustomerXmlData(customerXmlData);
    }

    /**
     * Create a {@link CustomerPromotions} instance.
     *
     * @return the {@link CustomerPromotions}
     */
    @Override
    public ICustomerPromotions createCustomerPromotions() {
        // The list is mutable so that add() can append codes.
        CustomerPromotions cp = new CustomerPromotions(new ArrayList<>());

        return cp;
    }

    /**
     * Create a {@link com.norsarel.cem.loyalty.xsd.CustomerPromotions} instance from {@link ICustomerPromotions}
     * instance.
     *
     * @param promotions the {@link ICustomerPromotions} instance
     * @return the {@link com.norsarel.cem.loyalty.xsd.CustomerPromotions}
     */
    private com.norsarel.cem.loyalty.xsd.CustomerPromotions create(ICustomerPromotions promotions) {
        com.norsarel.cem.loyalty.xsd.CustomerPromotions cp = new com.norsarel.cem.loyalty.xsd.CustomerPromotions();
        // The promotion codes are copied into a new XSD object, so later changes to the wrapper do
        // not reach a request that was already built. A null promotions argument throws
        // NullPointerException.
        cp.getCustPromotions().addAll(promotions.getCustPromotions());

        return cp;
    }

    /**
     * Create a {@link IPromoVarsData} from a instance of the XSD which represents it.
     * 
     * @param pv        {@link com.norsarel.cem.loyalty.xsd.PromoVarsData}
     * @return          <code>new {@link PromoVarsData} (pv)</code>, or null for a null pv
     */
    private static
    IPromoVarsData create(com.norsarel.cem.loyalty.xsd.PromoVarsData pv) {
    	if (pv == null) {
    		return null;
    	}
    	return new PromoVarsData(pv);
    }
    /**
     * Creates promo vars data.
     *
     * @return  the promo vars data
     */
    @Override
    public IPromoVarsData createPromoVarsData() {
    	// The new wrapper starts with whatever promo var list a fresh XSD object holds, and add()
    	// keeps the two lists in step from then on.
    	return create(new com.norsarel.cem.loyalty.xsd.PromoVarsData());
    }

    /**
     * Creates promo var data.
     *
     * @return  the promo var data
     */
    @Override
    public IPromoVarData createPromoVarData() {
    	return create(new com.norsarel.cem.loyalty.xsd.PromoVarData());
    }

    
    /**
     * Create a {@link IPromoVarData} from a instance of the XSD which represents it.
     * 
     * @param pv        {@link com.norsarel.cem.loyalty.xsd.PromoVarData}
     * @return          <code>new {@link PromoVarData} (pv)</code>
     */
    private static
    IPromoVarData create(com.norsarel.cem.loyalty.xsd.PromoVarData pv) {
        return new PromoVarData(pv);
    }

    /**
     * Create a list of {@link IPromoVarData} from a list of instance of the XSD which represents it.
     * 
     * @param promoVarData        {@link java.util.List} of {@link com.norsarel.cem.loyalty.xsd.PromoVarData}
     * @return          a new {@link java.util.List} of {@link PromoVarData} wrapping each element
     */
    private static
    List<IPromoVarData> create(List<com.norsarel.cem.loyalty.xsd.PromoVarData> promoVarData) {
        List<IPromoVarData> result = new ArrayList<>();

        // A null list throws NullPointerException. An empty list gives an empty result. Each
        // wrapper shares its XSD element instead of copying it.
        for (com.norsarel.cem.loyalty.xsd.PromoVarData pv : promoVarData) {
            result.add(new PromoVarData(pv));
        }

        return result;
    }
    
    /**
     * Create a {@link IAddress} from a instance of the XSD which represents it.
     * 
     * @param address        {@link com.norsarel.cem.loyalty.xsd.Address}
     * @return          if the response is not null <code>new {@link Address} (response)</code>
     *                  otherwise null 
     */
    private static
    IAddress create(com.norsarel.cem.loyalty.xsd.Address address) {
        // Null stays null, so the list in Addresses may hold null entries.
        if (address == null) {
            return null;
        }

        return new Address(address);
    }
    /**
     * Create a {@link IAddresses} from a instance of the XSD which represents it.
     * 
     * @param adresses        {@link com.norsarel.cem.loyalty.xsd.Addresses}
     * @return          if the response is not null <code>new {@link Addresses} (response)</code>
     *                  otherwise null 
     */
    private static IAddresses create(com.norsarel.cem.loyalty.xsd.Addresses adresses) {
        if (adresses == null) {
            return null;
        }

        return new Addresses(adresses);
    }
    
    
    /**
     * Implementation of {@link IPromoVarData} interface.
     *
     */
    public static class PromoVarData implements Serializable, IPromoVarData {
        /** The XSD reponse */
        public final com.norsarel.cem.loyalty.xsd.PromoVarData response;
        /**
         * Create a instance of {@link PromoVarData} from {@link com.norsarel.cem.loyalty.xsd.PromoVarData} 
         * 
         * @param response  {@link com.norsarel.cem.loyalty.xsd.PromoVarData}
         */
        public PromoVarData(com.norsarel.cem.loyalty.xsd.PromoVarData response) {
            // The XSD object is shared, so the setters write straight into it.
            this.response = response;
        }
        
        
        /**
         * Sets promo var.
         *
         * @param value  the value
         * 
         */
        public void setPromoVar(Integer value) {
    		response.setPromoVar(value);
    	}
        /**
         * Sets value.
         *
         * @param value  the value
         * 
         */
	public void setValue(Integer value) {
    		response.setValue(value);
    	}
    	/**
	    * Gets cost center.
	    *
	    * @return  the cost center
	    * 
	    */
	    public Integer getCostCenter() {
			return response.getCostCenter();
		}
    	/**
	    * Gets promo var.
	    *
	    * @return  the promo var
	    * 
	    */
	    public Integer getPromoVar() {
			return response.getPromoVar();
		}
    	/**
	    * Gets value.
	    *
	    * @return  the value
	    * 
	    */
		public Integer getValue() {
			return response.getValue();
		}

        /**
         * Get the XSD represented class.
         * 
         * @return  {@link com.norsarel.cem.loyalty.xsd.PromoVarData}
         */
        @Override
        public Object getResponse() {
            return response;
        }
    }
    /**
     * Implementation of {@link IPromoVarsData} interface.
     * 
     */
    public static class PromoVarsData implements Serializable, IPromoVarsData {
        /** The XSD reponse */
        public final com.norsarel.cem.loyalty.xsd.PromoVarsData response;
        /** {@link List} of {@link IPromoVarData} */
        private List<IPromoVarData> list;
        
        /**
         * Create a instance of {@link PromoVarsData} from {@link com.norsarel.cem.loyalty.xsd.PromoVarsData} 
         * 
         * @param response  {@link com.norsarel.cem.loyalty.xsd.PromoVarsData}
         */
        public PromoVarsData(com.norsarel.cem.loyalty.xsd.PromoVarsData response) {
            this.response = response;
            // The wrapper list is built once, here, from the XSD list. From then on the two lists
            // stay in step only through add(). Changing the list returned by getPromoVarData(), or
            // the XSD list directly, lets them drift apart.
            this.list = LoyaltyConnection_1_25_0.create(response.getPromoVarData());
        }

        /**
         * Add it to the list of {@link IPromoVarData}
         * 
         * @param pv        {@link IPromoVarData}
         */
        public void add(IPromoVarData pv) {
            // The XSD list is updated first, then the wrapper list. pv.getResponse() must return
            // an XSD PromoVarData, or the cast throws ClassCastException before either list
            // changes.
            response.getPromoVarData().add((com.norsarel.cem.loyalty.xsd.PromoVarData) pv.getResponse());
            this.list.add(pv);
        }
        
        /**
         * Get {@link List} of {@link IPromoVarData}.
         * 
         * @return  {@link List} of {@link PromoVarData}
         */
        @Override
        public List<IPromoVarData> getPromoVarData() {
            return this.list;
        }

        /**
         * Get the XSD represented class.
         * 
         * @return  {@link com.norsarel.cem.loyalty.xsd.PromoVarsData}
         */
        @Override
        public com.norsarel.cem.loyalty.xsd.PromoVarsData getResponse() {
            return response;
        }
    }

    /**
     * Implementation of {@link IUpdateLoyaltyResponse} interface.
     * 
     */
    public static class UpdateLoyaltyResponse implements Serializable, IUpdateLoyaltyResponse {
        /** The changed customer id */
        private String id;
        /** The error code */
        private int code;

        /**
         * Create a instance of {@link UpdateLoyaltyResponse} from {@link UpdateLoyaltyCustomerResponse},
         * taking the new value of the "id" attribute from its id changes.
         * 
         * @param response  {@link UpdateLoyaltyCustomerResponse}
         */
        public UpdateLoyaltyResponse(UpdateLoyaltyCustomerResponse response) {
            if (response != null) {
                // Every id change whose attribute is named "id" overwrites the previous one, so
                // when there are several, the last one wins. When there is none, id stays null.
                // The attribute value is cast to String, so a non-string value throws
                // ClassCastException.
                for (IdChanged idChanged : response.getIdChanges()) {
                    // The attribute name is dereferenced without a null check. A change with a
                    // null attribute id or a null name throws NullPointerException.
                    if (idChanged.getAttributeId().getName().equals("id")) {
                        id = idChanged.getAttributeId().getValue();
                    }
                }
                // The error code is copied whatever it is. When the response is null, code keeps
                // its default of 0, which is the same value a success reports.
                code = response.getErrorCode();
            }
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public void setId(String id) {
            this.id = id;
        }

        @Override
        public int getErrorCode() {
            return code;
        }

        @Override
        public void setErrorCode(int code) {
            this.code = code;
        }
    }

    /**
     * Implementation of {@link IAddresses} interface.
     * 
     */
    public static class Addresses implements Serializable, IAddresses {

        /** The XSD reponse */
    	public final com.norsarel.cem.loyalty.xsd.Addresses response;

        private Addresses(com.norsarel.cem.loyalty.xsd.Addresses response) {
            this.response = response;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public List<IAddress> getAdress() {
            // A null address list yields null rather than an empty list. Each call builds a new
            // list of wrappers, so adding to or removing from that list does not change the
            // response.
            if (response.getAdress() == null) {
                return null;
            }

            List<IAddress> list = new ArrayList<>();
            for (com.norsarel.cem.loyalty.xsd.Address address : response.getAdress()) {
                list.add(LoyaltyConnection_1_25_0.create(address));
            }

            return list;
        }
    }
    /**
     * Implementation of {@link IAddress} interface.
     * 
     */
    public static class Address implements Serializable, IAddress {
        /** The XSD reponse */
    	public final com.norsarel.cem.loyalty.xsd.Address response;

        /**
         * Create a instance of {@link Address} from {@link com.norsarel.cem.loyalty.xsd.Address} 
         * 
         * @param response  {@link com.norsarel.cem.loyalty.xsd.Address}
         */
        private Address(com.norsarel.cem.loyalty.xsd.Address response) {
            this.response = response;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public JAXBElement<String> getCity() {
            return response.getCity();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public JAXBElement<String> getEstate() {
            return response.getEstate();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public JAXBElement<String> getStreetName() {
            return response.getStreetName();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public JAXBElement<String> getStreetNumber() {
            return response.getStreetNumber();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public JAXBElement<String> getZipCode() {
            return response.getZipCode();
        }

        @Override
        public JAXBElement<String> getDistrict() {
            return response.getDistrict();
        }
    }
    /**
     * Implementation of {@link IInvoiceCustomerQueryResponse} interface.
     * 
     */
    public static class InvoiceCustomerQueryResponse implements Serializable, IInvoiceCustomerQueryResponse {
        /** The XSD reponse */
    	public final com.norsarel.cem.loyalty.xsd.InvoiceCustomerQueryResponse response;

        /**
         * Create a instance of {@link InvoiceCustomerQueryResponse} from {@link com.norsarel.cem.loyalty.xsd.InvoiceCustomerQueryResponse} 
         * 
         * @param response  {@link com.norsarel.cem.loyalty.xsd.InvoiceCustomerQueryResponse}
         */
        private InvoiceCustomerQueryResponse(com.norsarel.cem.loyalty.xsd.InvoiceCustomerQueryResponse response) {
            this.response = response;
        }
        /**
         * Create a instance of a {@link InvoiceCustomerQueryResponse}
         */
        public InvoiceCustomerQueryResponse() {
        	// This creates an empty XSD response, which the setters fill before the object is
        	// sent, for example to addInvoiceCustomer.
        	this.response = new com.norsarel.cem.loyalty.xsd.InvoiceCustomerQueryResponse();
        }
        
        /**
         * {@inheritDoc}
         */
		@Override
		public Integer getErrorCode() {
			return response.getErrorCode();
		}

        /**
         * {@inheritDoc}
         */
		@Override
		public JAXBElement<String> getErrorMessage() {
			return response.getErrorMessage();
		}

        /**
         * {@inheritDoc}
         */
		@Override
		public void setTradeName(JAXBElement<String> value) {
			response.setTradeName(value);
		}

        /**
         * {@inheritDoc}
         */
		@Override
		public JAXBElement<String> getTradeName() {
			return response.getTradeName();
		}

        /**
         * {@inheritDoc}
         */
		@Override
		public JAXBElement<String> getName() {
			return response.getName();
		}

        /**
         * {@inheritDoc}
         */
		@Override
		public JAXBElement<String> getSurname() {
			return response.getSurname();
		}

        /**
         * {@inheritDoc}
         */
		@Override
		public JAXBElement<String> getThirdname() {
			return response.getThirdname();
		}

        /**
         * {@inheritDoc}
         */
		@Override
		public JAXBElement<String> getStreetName() {
			return response.getStreetName();
		}

        /**
         * {@inheritDoc}
         */
		@Override
		public JAXBElement<String> getStreetNumber() {
			return response.getStreetNumber();
		}

        /**
         * {@inheritDoc}
         */
		@Override
		public JAXBElement<String> getCity() {
			return response.getCity();
		}

        /**
         * {@inheritDoc}
         */
		@Override
		public JAXBElement<String> getEmail() {
			return response.getEmail();
		}

        /**
         * {@inheritDoc}
         */
		@Override
		public JAXBElement<String> getReservedField1() {
			return response.getReservedField1();
		}

        /**
         * {@inheritDoc}
         */
		@Override
		public JAXBElement<String> getReservedField2() {
			return response.getReservedField2();
		}
        /**
         * {@inheritDoc}
         */
		@Override
		public JAXBElement<String> getReservedField3() {
			return response.getReservedField3();
		}

        /**
         * {@inheritDoc}
         */
		@Override
		public JAXBElement<String> getReservedField4() {
			return response.getReservedField4();
		}

        /**
         * {@inheritDoc}
         */
		@Override
		public JAXBElement<String> getReservedField5() {
			return response.getReservedField5();
		}

        /**
         * {@inheritDoc}
         */
		@Override
		public JAXBElement<String> getReservedField6() {
			return response.getReservedField6();
		}

        /**
         * {@inheritDoc}
         */
		@Override
		public JAXBElement<String> getReservedField7() {
			return response.getReservedField7();
		}

        /**
         * {@inheritDoc}
         */
		@Override
		public JAXBElement<String> getReservedField8() {
			return response.getReservedField8();
		}

        /**
         * {@inheritDoc}
         */
		@Override
		public JAXBElement<String> getReservedField9() {
			return response.getReservedField9();
		}

        /**
         * {@inheritDoc}
         */
		@Override
		public JAXBElement<String> getReservedField10() {
			return response.getReservedField10();
		}

        /**
         * {@inheritDoc}
         */
		@Override
		public JAXBElement<String> getDistrict() {
			return response.getDistrict();
		}

        /**
         * {@inheritDoc}
         */
		@Override
		public Short getDispatchGuide() {
			return response.getDispatchGuide();
		}

        @Override
        public IAddresses getAdresses() {
            if (response.getAdresses() == null) {
                return null;
            }

            // The JAXBElement value is cast to the XSD Addresses type. An element with a nil value
            // reaches create() as null and yields null.
            return LoyaltyConnection_1_25_0.create(response.getAdresses().getValue());
        }

        /**
         * {@inheritDoc}
         */
		@Override
		public JAXBElement<String> getState() {
			return response.getState();
		}

        /**
         * {@inheritDoc}
         */
		@Override
		public void setStreetName(JAXBElement<String> value) {
			response.setStreetName(value);
		}

        /**
         * {@inheritDoc}
         */
		@Override
		public void setStreetNumber(JAXBElement<String> value) {
			response.setStreetNumber(value);
		}

        /**
         * {@inheritDoc}
         */
		@Override
		public void setApartmentNumber(JAXBElement<String> value) {
			response.setApartmentNumber(value);
		}

        /**
         * {@inheritDoc}
         */
		@Override
		public void setDistrict(JAXBElement<String> value) {
			response.setDistrict(value);
		}

        /**
         * {@inheritDoc}
         */
		@Override
		public void setCity(JAXBElement<String> value) {
			response.setCity(value);
		}

        /**
         * {@inheritDoc}
         */
		@Override
		public void setReservedField1(JAXBElement<String> value) {
			response.setReservedField1(value);
		}

        /**
         * {@inheritDoc}
         */
		@Override
		public void setDispatchGuide(Short value) {
			response.setDispatchGuide(value);
		}

		@Override
		public com.norsarel.cem.loyalty.xsd.InvoiceCustomerQueryResponse getResponse() {
			return response;
		}
    }

    /**
     * Implementation of {@link IOperationResponse} interface.
     * 
     */
    public static class OperationResponse implements Serializable, IOperationResponse {
        /** The XSD reponse */
        private com.norsarel.cem.loyalty.xsd.OperationResponse response;

        /**
         * Create a instance of {@link OperationResponse} from {@link com.norsarel.cem.loyalty.xsd.OperationResponse} 
         * 
         * @param response  {@link com.norsarel.cem.loyalty.xsd.OperationResponse}
         */
        private OperationResponse(com.norsarel.cem.loyalty.xsd.OperationResponse response) {
            this.response = response;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Integer getErrorCode() {
            return response.getErrorCode();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public JAXBElement<String> getErrorMessage() {
            return response.getErrorMessage();
        }
    }

    /**
     * Implementation of {@link ILoyaltyQueryResponse} interface.
     * 
     */
    public static class LoyaltyQueryResponse implements Serializable, ILoyaltyQueryResponse {
        /** The XSD reponse */
    	public final com.norsarel.cem.loyalty.xsd.LoyaltyQueryResponse response;

        /**
         * Create a instance of {@link LoyaltyQueryResponse} from {@link com.norsarel.cem.loyalty.xsd.LoyaltyQueryResponse} 
         * 
         * @param response  {@link com.norsarel.cem.loyalty.xsd.LoyaltyQueryResponse}
         */
        private LoyaltyQueryResponse(com.norsarel.cem.loyalty.xsd.LoyaltyQueryResponse response) {
            this.response = response;
        }
        
        public LoyaltyQueryResponse() {
        	// This creates an empty XSD response, which the setters below fill.
        	this.response = new com.norsarel.cem.loyalty.xsd.LoyaltyQueryResponse();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public JAXBElement<String> getDbIdType() {
            return response.getDbIdType();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public JAXBElement<String> getDbIdNumber() {
            return response.getDbIdNumber();
        }
        /**
         * {@inheritDoc}
         */
        @Override
        public JAXBElement<String> getDbCardNumber() {
            return response.getDbCardNumber();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Integer getPoints() {
            return response.getPoints();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public JAXBElement<String> getId() {
            return response.getId();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public IPromoVarsData getPromoVarsData() {
            if (response.getPromoVarsData() == null) {
                return null;
            }
            // A missing element yields null. A present element is wrapped freshly on each call, so
            // each caller gets a new wrapper list over the same XSD data.
            return LoyaltyConnection_1_25_0.create(response.getPromoVarsData().getValue());
        }
        /**
         * {@inheritDoc}
         */
        @Override
        public JAXBElement<String> getBirthdate() {
            return response.getBirthdate();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public JAXBElement<String> getName() {
            return response.getName();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public JAXBElement<String> getSurname() {
            return response.getSurname();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public JAXBElement<String> getThirdName() {
            // This always returns null, whatever the response contains.
            return null;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public JAXBElement<String> getEmail() {
            return response.getEmail();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public JAXBElement<String> getGender() {
            return response.getGender();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public JAXBElement<String> getPhone() {
            return response.getPhone();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public JAXBElement<String> getCity() {
            return response.getCity();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public JAXBElement<String> getDistrict() {
            return response.getDistrict();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public JAXBElement<String> getApartmentNumber() {
            return response.getApartmentNumber();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public JAXBElement<String> getStreetName() {
            return response.getStreetName();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public JAXBElement<String> getStreetNumber() {
            return response.getStreetNumber();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public JAXBElement<String> getMobile() {
            return response.getMobile();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public JAXBElement<String> getState() {
            return response.getState();
        }

        /**
         * {@inheritDoc}
         */
        @Override
      public List<String> getCustomerPromotions() {
	    return response.getCustomerPromotions();
      }
  
        /**
         * {@inheritDoc}
         */
        @Override
        public JAXBElement<String> getZipCode() {
            return response.getZipCode();
        }
		@Override
		public void setErrorCode(Integer value) {
			response.setErrorCode(value);
		}
		@Override
		public void setErrorMessage(JAXBElement<String> value) {
			response.setErrorMessage(value);
		}
		@Override
		public void setApartmentNumber(JAXBElement<String> value) {
            response.setApartmentNumber(value);
		}
		@Override
		public void setBirthdate(JAXBElement<String> value) {
            response.setBirthdate(value);
		}
		@Override
		public void setCity(JAXBElement<String> value) {
            response.setCity(value);
		}
		@Override
		public void setDistrict(JAXBElement<String> value) {
            response.setDistrict(value);
		}
		@Override
		public void setEmail(JAXBElement<String> value) {
            response.setEmail(value);
		}
		@Override
		public void setGender(JAXBElement<String> value) {
            response.setGender(value);
		}
		@Override
		public void setId(JAXBElement<String> value) {
            response.setId(value);
		}
		@Override
		public void setLevel(Integer value) {
            response.setLevel(value);
		}
		@Override
		public void setMobile(JAXBElement<String> value) {
            response.setMobile(value);
		}
		@Override
		public void setName(JAXBElement<String> value) {
            response.setName(value);
		}
		@Override
		public void setPhone(JAXBElement<String> value) {
            response.setPhone(value);
		}
		@Override
		public void setPoints(Integer value) {
            response.setPoints(value);
		}
		@Override
		@SuppressWarnings({ "unchecked", "rawtypes" })
		public void setPromoVarsData(QName qName, IPromoVarsData value) {
            // The JAXBElement is built raw with the XSD type as its declared type and the XSD
            // object taken from value.getResponse() as its value; getResponse returns Object, so
            // the unchecked and rawtypes warnings are suppressed for this line. A null value
            // throws NullPointerException before anything is set.
            response.setPromoVarsData(new JAXBElement(qName, com.norsarel.cem.loyalty.xsd.PromoVarsData.class, value.getResponse()));
		}
		@Override
		public void setState(JAXBElement<String> value) {
            response.setState(value);
		}
		@Override
		public void setStreetName(JAXBElement<String> value) {
            response.setStreetName(value);
		}
		@Override
		public void setStreetNumber(JAXBElement<String> value) {
            response.setStreetNumber(value);
		}
		@Override
		public void setSurname(JAXBElement<String> value) {
            response.setSurname(value);
		}

		@Override
		public Integer getLevel() {
			return response.getLevel();
		}

        /**
         * {@inheritDoc}
         */
        @Override
		public JAXBElement<String> getPointsBalanceDate() {
			return response.getPointsBalanceDate();
		}

        /**
         * {@inheritDoc}
         */
        @Override
		public Long getPointsToExpire() {
			return response.getPointsToExpire();
		}

        /**
         * {@inheritDoc}
         */
        @Override
		public JAXBElement<String> getReservedField(int field) {
			// Only fields 1 through 10 map to an XSD getter. Any other number, including 0 and
			// negative values, returns null.
			switch (field) {
			case 1:
				return response.getReservedField1();
			case 2:
				return response.getReservedField2();
			case 3:
				return response.getReservedField3();
			case 4:
				return response.getReservedField4();
			case 5:
				return response.getReservedField5();
			case 6:
				return response.getReservedField6();
			case 7:
				return response.getReservedField7();
			case 8:
				return response.getReservedField8();
			case 9:
				return response.getReservedField9();
			case 10:
				return response.getReservedField10();
			}
			return null;
		}

		@Override
		public JAXBElement<String> getErrorMessage() {
			return response.getErrorMessage();
		}

		@Override
		public Integer getErrorCode() {
			return response.getErrorCode();
		}

        /**
         * {@inheritDoc}
         */
        @Override
		public JAXBElement<String> getExpirationDate() {
			return response.getExpirationDate();
		}
    }

    /**
     * Implementation of {@link ICustomerPromotions} interface.
     * 
     */
    public static class CustomerPromotions implements ICustomerPromotions, Serializable {
        /** The customer promotion codes */
        private final List<String> customerPromotions;

        /**
         * Create a instance of {@link CustomerPromotions} from {@link List} of {@link String} 
         * 
         * @param customerPromotions  {@link List} of {@link String} with customer promotion codes
         */
        public CustomerPromotions(List<String> customerPromotions) {
            // The list is kept by reference, not copied. add() and getCustPromotions() act on the
            // caller's list, so an unmodifiable list makes add() throw.
            this.customerPromotions = customerPromotions;
        }

        /**
         * Get the customer promotion codes.
         * @return the customer promotion codes
         */
        public List<String> getCustPromotions() {
          return customerPromotions;
        }


        /**
         * Add a customer promotion code.
         * 
         * @param promotionCode {@link String} with the customer promotion code.
         */
        public void add(String promotionCode) {
            customerPromotions.add(promotionCode);
        }
    }

    /**
     * Update a customer.
     *
     * @param customerIdCode the customer id code
     * @param customerIdType the customer id type
     * @param customerXmlData the customer XML data
     * @return the update loyalty response
     */
    @Override
    public IUpdateLoyaltyResponse 
    	updateLoyaltyCustomer(String customerIdCode, Integer customerIdType, String customerXmlData) {
    		IUpdateLoyaltyResponse updateResponse = 
        			create(this.connection.updateLoyaltyCustomer(customerIdType, customerIdCode, customerXmlData));
        return updateResponse;
    }

    
    /**
     * Gets a configured {@link ILoyaltyQueryResponse}.
     * 
     * @param idType         {@link Integer} representing identification entity type.
     * @param idNumber       {@link String} representing identification.
     * @param cashierNumber  {@link String} representing cashier.
     * @param cardNumber     {@link String} representing card number.
     * @return {@link ILoyaltyQueryResponse} the query response 
     * with customer loyalty data.
     */
    public ILoyaltyQueryResponse loyaltyQueryWithCashierCardNum(Integer idType, String idNumber, String cashierNumber, String cardNumber) {
        return create(this.connection.loyaltyQueryWithCashierCardNum(idType, idNumber, cashierNumber, cardNumber));
    }

    /**
     * Execute a loyalty and points update of a customer.
     * 
     * @param idType {@link Integer} representing registered client identification entity type.
     * @param idNumber {@link String} representing registered client identification number.
     * @param points {@link Integer} representing the new points.
     * @param vars {@link IPromoVarsData} of promotional aplicability data.
     * @param cashier {@link String} representing cashier.
     * @param cardNumber {@link String} representing Card Number.
     * @param trxType {@link String} representing transaction type.
     * @param date {@link String} representing transaction date.
     * @param branch {@link String} representing transaction branch.
     * @param pos {@link String} representing transaction POS.
     * @param sequence {@link String} representing transaction sequence.
     * @param changePoints {@link Integer} representing points to change.
     * @param redeem {@link Integer} representing redeemed points.
     * @param originalDate {@link String} representing original date.
     * @param originalBranch {@link String} representing original branch.
     * @param originalPos {@link String} representing original POS.
     * @param originalSequence {@link String} representing original sequence.
     * @return {@link IOperationResponse} the operation response, or null if the operation failed. 
     */
    public IOperationResponse loyaltyAndPointsUpdate(Integer idType,
            String idNumber, Integer points, IPromoVarsData vars, String cashier, String cardNumber,
            String trxType, String date, String branch, String pos,
            String sequence, Integer changePoints, Integer redeem,
            String originalDate, String originalBranch, String originalPos,
            String originalSequence) {
        return create(this.connection.loyaltyAndPointsUpdate(idType, idNumber, points,
                (com.norsarel.cem.loyalty.xsd.PromoVarsData) vars.getResponse(), cashier, cardNumber, trxType, date, branch, pos, sequence,
                changePoints, redeem, originalDate, originalBranch, originalPos,
                originalSequence));
    }
    
  /**
    * Execute a loyalty and points update of a customer, including the customer promotions.
    * 
    * @param idType {@link Integer} representing registered client identification entity type.
    * @param idNumber {@link String} representing registered client identification number.
    * @param points {@link Integer} representing the new points.
    * @param vars {@link IPromoVarsData} of promotional aplicability data.
    * @param cashier {@link String} representing cashier.
    * @param cardNumber {@link String} representing Card Number.
    * @param trxType {@link String} representing transaction type.
    * @param date {@link String} representing transaction date.
    * @param branch {@link String} representing transaction branch.
    * @param pos {@link String} representing transaction POS.
    * @param sequence {@link String} representing transaction sequence.
    * @param changePoints {@link Integer} representing points to change.
    * @param redeem {@link Integer} representing redeemed points.
    * @param originalDate {@link String} representing original date.
    * @param originalBranch {@link String} representing original branch.
    * @param originalPos {@link String} representing original POS.
    * @param originalSequence {@link String} representing original sequence.
    * @param customerPromotions {@link ICustomerPromotions} with customer promotion ids
    * @return {@link IOperationResponse} the operation response, or null if the operation failed. 
    */
    public IOperationResponse loyaltyAndPointsUpdateCustomerPromotions(Integer idType,
    String idNumber, Integer points, IPromoVarsData vars, String cashier, String cardNumber,
    String trxType, String date, String branch, String pos,
    String sequence, Integer changePoints, Integer redeem,
    String originalDate, String originalBranch, String originalPos,
    String originalSequence, ICustomerPromotions customerPromotions) {
      return create(this.connection.loyaltyAndPointsUpdateCustomerPromotions(idType, idNumber, points,
              (com.norsarel.cem.loyalty.xsd.PromoVarsData) vars.getResponse(), cashier, cardNumber, trxType, date, branch, pos, sequence,
              changePoints, redeem, originalDate, originalBranch, originalPos,
              originalSequence, this.create(customerPromotions)));
    }

    /**
     * Execute the invoice customer addition.
     * 
     * @param idEntType {@link Integer} representing identification entity type.
     * @param identification {@link String} representing customer identification.
     * @param invoiceCustomerQueryResponse
     * {@link IInvoiceCustomerQueryResponse} representing invoice customer
     * data.
     * @return {@link IOperationResponse} indicating the result of the operation.
     */
    public IOperationResponse
    	addInvoiceCustomer(Integer idEntType,
            String identification, IInvoiceCustomerQueryResponse invoiceCustomerQueryResponse) {
        return create(this.connection.addInvoiceCustomer(idEntType, identification,
                (com.norsarel.cem.loyalty.xsd.InvoiceCustomerQueryResponse) invoiceCustomerQueryResponse.getResponse()));
    }

    /**
     * Execute the Invoice customer Query.
     * 
     * @param idEntType {@link Integer} representing customer identification entity type.
     * @param identification {@link String} representing customer identification.
     * @return {@link InvoiceCustomerQueryResponse} the query response with customer
     * information that will be used in the invoice.
     */
    public IInvoiceCustomerQueryResponse
        invoiceCustomerQuery(Integer idEntType, String identification) {
        return create(this.connection.invoiceCustomerQuery(idEntType,
                identification));
    }

    /**
     * Update the trade name of an invoice customer.
     * 
     * @param idEntType {@link Integer} representing customer identification entity type.
     * @param identification {@link String} representing customer identification.
     * @param tradeName {@link String} representing the trade name of the customer.
     * @return {@link IOperationResponse} indicating what is the result of the operation.
     */
    public IOperationResponse updateInvoiceCustomerTradeName(Integer idEntType,
            String identification, String tradeName) {
        return create(this.connection.updateInvoiceCustomerTradeName(idEntType, identification,
                tradeName));
    }

    /**
     * The version of {@link ILoyaltyConnection} implementation.
     * 
     * @return the version {@link Version}
     */
    @Override
    public Version getVersion() {
        return LoyaltyClientVersion.VERSION;
    }

    @Override
    public BindingProvider getConnection() {
        // The generated JAX-WS port is cast to BindingProvider so callers can set request context
        // properties. This returns null before connect() has been called.
        return (BindingProvider) this.connection;
    }
}
