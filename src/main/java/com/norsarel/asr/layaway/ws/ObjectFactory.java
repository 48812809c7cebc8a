/*
 * Registers with JAXB the request and response types of this package and the global XML element
 * names they travel under, so a JAXBContext built on this package can map each element to a class
 * and back. The no-argument methods hand out empty beans. The one-argument methods wrap a filled
 * bean in a JAXBElement that carries the element's qualified name, which JAXB needs when the bean
 * is written as a document root. Each wrapping method reads one static QName constant, so the name
 * in its annotation and the name in its constant must stay identical. The class keeps no state and
 * needs no call order.
 */
package com.norsarel.asr.layaway.ws;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    /**
     * Each constant pairs the service namespace with one local element name. JAXB compares both
     * parts case-sensitively, so an incoming element matches a declaration only when namespace and
     * name agree exactly. A request and its reply get separate names, for example createLayaway
     * and createLayawayResponse.
     */
    private static final QName _VoidLayawayResponse_QNAME = new QName("http://layaway.norsarel.com/", "voidLayawayResponse");
    private static final QName _QueryLayawayTypeResponse_QNAME = new QName("http://layaway.norsarel.com/", "queryLayawayTypeResponse");
    private static final QName _CreateLayawayResponse_QNAME = new QName("http://layaway.norsarel.com/", "createLayawayResponse");
    private static final QName _QueryLastPayment_QNAME = new QName("http://layaway.norsarel.com/", "queryLastPayment");
    private static final QName _QueryCustomerLayaway_QNAME = new QName("http://layaway.norsarel.com/", "queryCustomerLayaway");
    private static final QName _GetVersion_QNAME = new QName("http://layaway.norsarel.com/", "getVersion");
    private static final QName _QueryCustomerLayawayResponse_QNAME = new QName("http://layaway.norsarel.com/", "queryCustomerLayawayResponse");
    private static final QName _VoidLayaway_QNAME = new QName("http://layaway.norsarel.com/", "voidLayaway");
    private static final QName _ConfirmLayawaySaleResponse_QNAME = new QName("http://layaway.norsarel.com/", "confirmLayawaySaleResponse");
    private static final QName _QueryLayawayType_QNAME = new QName("http://layaway.norsarel.com/", "queryLayawayType");
    private static final QName _PaymentResponse_QNAME = new QName("http://layaway.norsarel.com/", "paymentResponse");
    private static final QName _QueryLayawayResponse_QNAME = new QName("http://layaway.norsarel.com/", "queryLayawayResponse");
    private static final QName _CreateLayaway_QNAME = new QName("http://layaway.norsarel.com/", "createLayaway");
    /**
     * Unlike the other element names, VersionResponse and Version start with a capital letter, so
     * a document carrying versionResponse or version would match neither declaration.
     */
    private static final QName _VersionResponse_QNAME = new QName("http://layaway.norsarel.com/", "VersionResponse");
    private static final QName _Version_QNAME = new QName("http://layaway.norsarel.com/", "Version");
    private static final QName _ConfirmLayawaySale_QNAME = new QName("http://layaway.norsarel.com/", "confirmLayawaySale");
    private static final QName _QueryPaymentsResponse_QNAME = new QName("http://layaway.norsarel.com/", "queryPaymentsResponse");
    private static final QName _Payment_QNAME = new QName("http://layaway.norsarel.com/", "payment");
    private static final QName _VoidPaymentResponse_QNAME = new QName("http://layaway.norsarel.com/", "voidPaymentResponse");
    private static final QName _QueryPayments_QNAME = new QName("http://layaway.norsarel.com/", "queryPayments");
    private static final QName _VoidPayment_QNAME = new QName("http://layaway.norsarel.com/", "voidPayment");
    private static final QName _QueryLayaway_QNAME = new QName("http://layaway.norsarel.com/", "queryLayaway");
    private static final QName _GetVersionResponse_QNAME = new QName("http://layaway.norsarel.com/", "getVersionResponse");
    private static final QName _QueryLastPaymentResponse_QNAME = new QName("http://layaway.norsarel.com/", "queryLastPaymentResponse");

    /**
     * A public no-argument constructor lets the registry be created reflectively; there are no
     * fields to set up.
     */
    public ObjectFactory() {
    }

    /**
     * Returns a new Plan whose amount is 0 and whose due date stays null until it is set.
     */
    public Plan createPlan() {
        return new Plan();
    }

    /**
     * This shares its name with a one-argument overload further down. This one yields an empty
     * response bean, while the other wraps an existing bean as a root element; Java tells them
     * apart only by the argument.
     */
    public QueryCustomerLayawayResponse createQueryCustomerLayawayResponse() {
        return new QueryCustomerLayawayResponse();
    }

    public Reward createReward() {
        return new Reward();
    }

    public CreateLayawayResponse createCreateLayawayResponse() {
        return new CreateLayawayResponse();
    }

    public Item createItem() {
        return new Item();
    }

    /**
     * This builds a plain Layaway, not the CreateLayaway request bean; that one comes from
     * createCreateLayaway().
     */
    public Layaway createLayaway() {
        return new Layaway();
    }

    public QueryLayawayTypeResponse createQueryLayawayTypeResponse() {
        return new QueryLayawayTypeResponse();
    }

    /**
     * Version beans come from here. The element named Version that wraps them is made by the
     * one-argument createVersion, while the getVersion request element carries a GetVersion bean
     * instead.
     */
    public Version createVersion() {
        return new Version();
    }

    public Tender createTender() {
        return new Tender();
    }

    public QueryPaymentsResponse createQueryPaymentsResponse() {
        return new QueryPaymentsResponse();
    }

    public Response createResponse() {
        return new Response();
    }

    public LayawayRequest createLayawayRequest() {
        return new LayawayRequest();
    }

    public ConfirmLayawaySaleResponse createConfirmLayawaySaleResponse() {
        return new ConfirmLayawaySaleResponse();
    }

    public LayawayType createLayawayType() {
        return new LayawayType();
    }

    public VoidPayment createVoidPayment() {
        return new VoidPayment();
    }

    public GetVersion createGetVersion() {
        return new GetVersion();
    }

    public QueryPayments createQueryPayments() {
        return new QueryPayments();
    }

    public QueryCustomerLayaway createQueryCustomerLayaway() {
        return new QueryCustomerLayaway();
    }

    public QueryLastPayment createQueryLastPayment() {
        return new QueryLastPayment();
    }

    public QueryLayaway createQueryLayaway() {
        return new QueryLayaway();
    }

    public QueryLayawayType createQueryLayawayType() {
        return new QueryLayawayType();
    }

    public VoidLayaway createVoidLayaway() {
        return new VoidLayaway();
    }

    /**
     * The Payment returned starts with its two long fields at 0 and no tender list; that list is
     * only created on the first call to getArg7().
     */
    public Payment createPayment() {
        return new Payment();
    }

    public QueryLayawayResponse createQueryLayawayResponse() {
        return new QueryLayawayResponse();
    }

    public PaymentResponse createPaymentResponse() {
        return new PaymentResponse();
    }

    public GetVersionResponse createGetVersionResponse() {
        return new GetVersionResponse();
    }

    public QueryLastPaymentResponse createQueryLastPaymentResponse() {
        return new QueryLastPaymentResponse();
    }

    /**
     * Plan, Reward, Item, Layaway, Tender, Response, LayawayRequest, LayawayType and Transaction
     * have factory methods but no element declaration in this registry. They reach the wire only
     * through fields of the declared types, such as the return field of the response beans.
     */
    public Transaction createTransaction() {
        return new Transaction();
    }

    public VoidPaymentResponse createVoidPaymentResponse() {
        return new VoidPaymentResponse();
    }

    public CreateLayaway createCreateLayaway() {
        return new CreateLayaway();
    }

    public VersionResponse createVersionResponse() {
        return new VersionResponse();
    }

    public ConfirmLayawaySale createConfirmLayawaySale() {
        return new ConfirmLayawaySale();
    }

    public VoidLayawayResponse createVoidLayawayResponse() {
        return new VoidLayawayResponse();
    }

    /**
     * The annotation ties this element name to the method. When JAXB reads a voidLayawayResponse
     * element in this namespace, it produces a JAXBElement holding a VoidLayawayResponse, and the
     * same pattern holds for every declaration below.
     */
    @XmlElementDecl(namespace = "http://layaway.norsarel.com/", name = "voidLayawayResponse")
    public JAXBElement<VoidLayawayResponse> createVoidLayawayResponse(VoidLayawayResponse value) {
        // The arguments are the element name, the declared type used when writing, a null scope
        // marking the element as global rather than local to an enclosing type, and the value.
        // JAXBElement accepts a null value and reports it as nil.
        return new JAXBElement<VoidLayawayResponse>(_VoidLayawayResponse_QNAME, VoidLayawayResponse.class, null, value);
    }

    @XmlElementDecl(namespace = "http://layaway.norsarel.com/", name = "queryLayawayTypeResponse")
    public JAXBElement<QueryLayawayTypeResponse> createQueryLayawayTypeResponse(QueryLayawayTypeResponse value) {
        return new JAXBElement<QueryLayawayTypeResponse>(_QueryLayawayTypeResponse_QNAME, QueryLayawayTypeResponse.class, null, value);
    }

    @XmlElementDecl(namespace = "http://layaway.norsarel.com/", name = "createLayawayResponse")
    public JAXBElement<CreateLayawayResponse> createCreateLayawayResponse(CreateLayawayResponse value) {
        return new JAXBElement<CreateLayawayResponse>(_CreateLayawayResponse_QNAME, CreateLayawayResponse.class, null, value);
    }

    @XmlElementDecl(namespace = "http://layaway.norsarel.com/", name = "queryLastPayment")
    public JAXBElement<QueryLastPayment> createQueryLastPayment(QueryLastPayment value) {
        return new JAXBElement<QueryLastPayment>(_QueryLastPayment_QNAME, QueryLastPayment.class, null, value);
    }

    @XmlElementDecl(namespace = "http://layaway.norsarel.com/", name = "queryCustomerLayaway")
    public JAXBElement<QueryCustomerLayaway> createQueryCustomerLayaway(QueryCustomerLayaway value) {
        return new JAXBElement<QueryCustomerLayaway>(_QueryCustomerLayaway_QNAME, QueryCustomerLayaway.class, null, value);
    }

    /**
     * The getVersion request element carries a GetVersion bean; its reply is the
     * getVersionResponse element, which is distinct from the capitalised VersionResponse element
     * declared later.
     */
    @XmlElementDecl(namespace = "http://layaway.norsarel.com/", name = "getVersion")
    public JAXBElement<GetVersion> createGetVersion(GetVersion value) {
        return new JAXBElement<GetVersion>(_GetVersion_QNAME, GetVersion.class, null, value);
    }

    @XmlElementDecl(namespace = "http://layaway.norsarel.com/", name = "queryCustomerLayawayResponse")
    public JAXBElement<QueryCustomerLayawayResponse> createQueryCustomerLayawayResponse(QueryCustomerLayawayResponse value) {
        return new JAXBElement<QueryCustomerLayawayResponse>(_QueryCustomerLayawayResponse_QNAME, QueryCustomerLayawayResponse.class, null, value);
    }

    @XmlElementDecl(namespace = "http://layaway.norsarel.com/", name = "voidLayaway")
    public JAXBElement<VoidLayaway> createVoidLayaway(VoidLayaway value) {
        return new JAXBElement<VoidLayaway>(_VoidLayaway_QNAME, VoidLayaway.class, null, value);
    }

    @XmlElementDecl(namespace = "http://layaway.norsarel.com/", name = "confirmLayawaySaleResponse")
    public JAXBElement<ConfirmLayawaySaleResponse> createConfirmLayawaySaleResponse(ConfirmLayawaySaleResponse value) {
        return new JAXBElement<ConfirmLayawaySaleResponse>(_ConfirmLayawaySaleResponse_QNAME, ConfirmLayawaySaleResponse.class, null, value);
    }

    @XmlElementDecl(namespace = "http://layaway.norsarel.com/", name = "queryLayawayType")
    public JAXBElement<QueryLayawayType> createQueryLayawayType(QueryLayawayType value) {
        return new JAXBElement<QueryLayawayType>(_QueryLayawayType_QNAME, QueryLayawayType.class, null, value);
    }

    /**
     * A reply to a payment call wraps a PaymentResponse, whose single return field holds one
     * Response bean.
     */
    @XmlElementDecl(namespace = "http://layaway.norsarel.com/", name = "paymentResponse")
    public JAXBElement<PaymentResponse> createPaymentResponse(PaymentResponse value) {
        return new JAXBElement<PaymentResponse>(_PaymentResponse_QNAME, PaymentResponse.class, null, value);
    }

    @XmlElementDecl(namespace = "http://layaway.norsarel.com/", name = "queryLayawayResponse")
    public JAXBElement<QueryLayawayResponse> createQueryLayawayResponse(QueryLayawayResponse value) {
        return new JAXBElement<QueryLayawayResponse>(_QueryLayawayResponse_QNAME, QueryLayawayResponse.class, null, value);
    }

    /**
     * The createLayaway element wraps the CreateLayaway request bean; no element in this registry
     * carries a bare Layaway.
     */
    @XmlElementDecl(namespace = "http://layaway.norsarel.com/", name = "createLayaway")
    public JAXBElement<CreateLayaway> createCreateLayaway(CreateLayaway value) {
        return new JAXBElement<CreateLayaway>(_CreateLayaway_QNAME, CreateLayaway.class, null, value);
    }

    @XmlElementDecl(namespace = "http://layaway.norsarel.com/", name = "VersionResponse")
    public JAXBElement<VersionResponse> createVersionResponse(VersionResponse value) {
        return new JAXBElement<VersionResponse>(_VersionResponse_QNAME, VersionResponse.class, null, value);
    }

    @XmlElementDecl(namespace = "http://layaway.norsarel.com/", name = "Version")
    public JAXBElement<Version> createVersion(Version value) {
        return new JAXBElement<Version>(_Version_QNAME, Version.class, null, value);
    }

    @XmlElementDecl(namespace = "http://layaway.norsarel.com/", name = "confirmLayawaySale")
    public JAXBElement<ConfirmLayawaySale> createConfirmLayawaySale(ConfirmLayawaySale value) {
        return new JAXBElement<ConfirmLayawaySale>(_ConfirmLayawaySale_QNAME, ConfirmLayawaySale.class, null, value);
    }

    @XmlElementDecl(namespace = "http://layaway.norsarel.com/", name = "queryPaymentsResponse")
    public JAXBElement<QueryPaymentsResponse> createQueryPaymentsResponse(QueryPaymentsResponse value) {
        return new JAXBElement<QueryPaymentsResponse>(_QueryPaymentsResponse_QNAME, QueryPaymentsResponse.class, null, value);
    }

    @XmlElementDecl(namespace = "http://layaway.norsarel.com/", name = "payment")
    public JAXBElement<Payment> createPayment(Payment value) {
        return new JAXBElement<Payment>(_Payment_QNAME, Payment.class, null, value);
    }

    @XmlElementDecl(namespace = "http://layaway.norsarel.com/", name = "voidPaymentResponse")
    public JAXBElement<VoidPaymentResponse> createVoidPaymentResponse(VoidPaymentResponse value) {
        return new JAXBElement<VoidPaymentResponse>(_VoidPaymentResponse_QNAME, VoidPaymentResponse.class, null, value);
    }

    @XmlElementDecl(namespace = "http://layaway.norsarel.com/", name = "queryPayments")
    public JAXBElement<QueryPayments> createQueryPayments(QueryPayments value) {
        return new JAXBElement<QueryPayments>(_QueryPayments_QNAME, QueryPayments.class, null, value);
    }

    @XmlElementDecl(namespace = "http://layaway.norsarel.com/", name = "voidPayment")
    public JAXBElement<VoidPayment> createVoidPayment(VoidPayment value) {
        return new JAXBElement<VoidPayment>(_VoidPayment_QNAME, VoidPayment.class, null, value);
    }

    @XmlElementDecl(namespace = "http://layaway.norsarel.com/", name = "queryLayaway")
    public JAXBElement<QueryLayaway> createQueryLayaway(QueryLayaway value) {
        return new JAXBElement<QueryLayaway>(_QueryLayaway_QNAME, QueryLayaway.class, null, value);
    }

    @XmlElementDecl(namespace = "http://layaway.norsarel.com/", name = "getVersionResponse")
    public JAXBElement<GetVersionResponse> createGetVersionResponse(GetVersionResponse value) {
        return new JAXBElement<GetVersionResponse>(_GetVersionResponse_QNAME, GetVersionResponse.class, null, value);
    }

    /**
     * This is the reply to queryLastPayment. It holds at most one Transaction, whereas the
     * queryPaymentsResponse element carries a whole list of them.
     */
    @XmlElementDecl(namespace = "http://layaway.norsarel.com/", name = "queryLastPaymentResponse")
    public JAXBElement<QueryLastPaymentResponse> createQueryLastPaymentResponse(QueryLastPaymentResponse value) {
        return new JAXBElement<QueryLastPaymentResponse>(_QueryLastPaymentResponse_QNAME, QueryLastPaymentResponse.class, null, value);
    }
}
